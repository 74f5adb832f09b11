/*
 * Registers three GoUrlPathReferenceProvider instances, each bound to a hand-made pattern. A
 * pattern accepts a string literal only when it sits at a fixed argument position of a call whose
 * callee text, taken after its last dot, is in a given name set. Declaring calls use
 * PATTERN_PREFIX method resolution, and requesting calls use NONE. The delimiter helpers split
 * decoded URL text into segment boundaries.
 */
package com.selradex.microservices.references

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.ElementPatternCondition
import com.intellij.patterns.InitialPatternCondition
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import com.selradex.microservices.declarations.HttpMethodResolution
import com.selradex.psi.GoArgumentList
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoStringLiteral
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

/**
 * URL path references in Go string literals: endpoint declarations (the pattern of
 * http.HandleFunc / Handle and of a mux's HandleFunc / Handle) and URL usages (http.Get, Post,
 * Head, NewRequest).
 */
class GoWebReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // The first argument of HandleFunc or Handle is treated as an endpoint declaration.
    registrar.registerReferenceProvider(literalArgumentOf(DECLARING_FUNCTIONS, 0),
                                        GoUrlPathReferenceProvider(HttpMethodResolution.PATTERN_PREFIX, isDeclaration = true))
    registrar.registerReferenceProvider(literalArgumentOf(REQUESTING_FUNCTIONS, 0),
                                        GoUrlPathReferenceProvider(HttpMethodResolution.NONE, isDeclaration = false))
    // The URL of NewRequest is its second argument (index 1), so the index differs from the other
    // calls.
    registrar.registerReferenceProvider(literalArgumentOf(setOf("NewRequest"), 1),
                                        GoUrlPathReferenceProvider(HttpMethodResolution.NONE, isDeclaration = false))
  }

  /** [index] when [c] separates URL path segments, else null. */
  fun delimiterIndexOrNull(index: Int, c: Char): Int? = if (c in DELIMITERS) index else null

  /**
   * Matching is purely textual, so the receiver is never checked and "http.Get", "client.Get" and
   * a bare "Get" all match.
   */
  private fun literalArgumentOf(functions: Set<String>, argumentIndex: Int): ElementPattern<GoStringLiteral> =
    object : ElementPattern<GoStringLiteral> {
      override fun accepts(o: Any?, context: ProcessingContext?): Boolean {
        val literal = o as? GoStringLiteral ?: return false
        val arguments = literal.parent as? GoArgumentList ?: return false
        // "mux.HandleFunc" gives "HandleFunc", and callee text with no dot stays whole.
        val callee = (arguments.parent as? GoCallExpr)?.expression?.text?.substringAfterLast('.') ?: return false
        // The identity check requires the literal itself to be the argument at that index, so a
        // literal in any other position is rejected.
        return callee in functions && arguments.expressionList.getOrNull(argumentIndex) === literal
      }

      // Delegates to the two-argument form with a fresh context.
      override fun accepts(o: Any?): Boolean = accepts(o, ProcessingContext())

      // The condition records only the GoStringLiteral class, and the real filtering happens in
      // accepts.
      override fun getCondition(): ElementPatternCondition<GoStringLiteral> =
        ElementPatternCondition(object : InitialPatternCondition<GoStringLiteral>(GoStringLiteral::class.java) {})
    }

  private companion object {
    val DECLARING_FUNCTIONS = setOf("HandleFunc", "Handle")
    val REQUESTING_FUNCTIONS = setOf("Get", "Post", "Head")
    val DELIMITERS = charArrayOf('/', '?', '#', '&', '=')
  }
}

/**
 * Yields segment boundaries: -1, then each delimiter position, then the length. For "a/b?c" that
 * is -1, 1, 3, 5, and consecutive pairs enclose the segments.
 */
internal fun GoWebReferenceContributor.findDelimiterIndexes(decodedText: String): Sequence<Int> = sequence {
  yield(-1) // Before the first character
  yieldAll(decodedText.asSequence().mapIndexedNotNull { index, c -> delimiterIndexOrNull(index, c) })
  yield(decodedText.length) // After the last character
}
