/*
 * Collects host authorities while visiting Go PSI, from string literals accepted by
 * goAuthorityDeclarationPattern, and normalizes each one into an exact authority. When nothing was
 * collected, callers of authorities get HttpUrlResolver.HTTP_AUTHORITY instead.
 */
package com.selradex.microservices.endpoints

import com.selradex.microservices.declarations.goAuthorityDeclarationPattern
import com.selradex.psi.GoRecursiveVisitor
import com.selradex.psi.GoStringLiteral
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.openapi.progress.ProgressManager
import kotlin.text.removePrefix

internal class GoLocalAuthoritySearcher : GoRecursiveVisitor() {
  /**
   * A LinkedHashSet drops repeated authorities and keeps the order in which they were first seen.
   */
  private val rawAuthorities = LinkedHashSet<Authority>()

  val authorities: List<Authority>
    get() = rawAuthorities.takeIf { it.isNotEmpty() }?.toList() ?: HttpUrlResolver.HTTP_AUTHORITY

  override fun visitStringLiteral(stringLiteral: GoStringLiteral) {
    // This lets a long tree walk stop when the running operation is cancelled.
    ProgressManager.checkCanceled()

    if (!goAuthorityDeclarationPattern.accepts(stringLiteral)) return

    val decodedText = stringLiteral.decodedText
    val authority = transformOrSkipAuthority(decodedText) ?: return

    rawAuthorities += authority
  }

  private fun transformOrSkipAuthority(rawAuthority: String): Authority? {
    val exactAuthority =
      when {
        // An empty value or ":http" becomes "localhost:80". A value matched as port-only gets
        // "localhost" in front, so ":8080" would become "localhost:8080".
        rawAuthority.isEmpty() || rawAuthority == ":http" -> "localhost:80"
        fullAuthorityPattern.matches(rawAuthority) -> rawAuthority
        portOnlyPattern.matches(rawAuthority) -> "localhost$rawAuthority"
        else -> return null
      }
    return Authority.Exact(exactAuthority.removePrefix("http://").removePrefix("https://"))
  }
}
