/*
 * Checks which local authorities GoLocalAuthoritySearcher collects from http.ListenAndServe calls.
 * listen builds one such call by hand with a string-literal address. search lets a single searcher
 * visit a block holding the given calls, then returns the authorities it gathered.
 */
package com.selradex.microservices.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.HttpUrlResolver
import com.selradex.GoTypes
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GoLocalAuthoritySearcherTest {
  private fun literal(text: String) = GoPsiElements.StringLiteral().add(GoPsiElements.token(GoTypes.KEYWORD, text))

  /** http.ListenAndServe(addr, nil) */
  private fun listen(addr: String) = GoPsiElements.CallExpr().add(
    GoPsiElements.ReferenceExpression().add(GoPsiElements.identifier("http.ListenAndServe")),
    GoPsiElements.ArgumentList().add(GoPsiElements.token(GoTypes.LPAREN, "("), literal(addr), GoPsiElements.token(GoTypes.KEYWORD, ", "),
                                     GoPsiElements.ReferenceExpression().add(GoPsiElements.identifier("nil")),
                                     GoPsiElements.token(GoTypes.RPAREN, ")")))

  private fun search(vararg calls: com.intellij.psi.PsiElement): List<Authority> {
    val searcher = GoLocalAuthoritySearcher()
    GoPsiElements.Block().add(*calls.map { it as com.intellij.psi.impl.PsiElementBase }.toTypedArray()).accept(searcher)
    return searcher.authorities
  }

  @Test
  fun `the addresses servers listen on are the local authorities`() {
    // Worked cases: ":8080" becomes localhost:8080, and a full URL keeps its host and port. The
    // repeated ":8080" is listed once, and an empty address gives localhost:80.
    assertEquals(listOf(Authority.Exact("localhost:8080"), Authority.Exact("127.0.0.1:9090"), Authority.Exact("localhost:80")),
                 search(listen("\":8080\""), listen("\"http://127.0.0.1:9090\""), listen("\":8080\""), listen("\"\"")))
  }

  @Test
  fun `without a server address the default authority is used`() {
    // When no call yields an address, the whole result equals HttpUrlResolver.HTTP_AUTHORITY.
    assertEquals(HttpUrlResolver.HTTP_AUTHORITY, search(listen("\"not an address\"")))
  }
}
