/*
 * Declares the HEADER and VALUE token types of the fuzz corpus language; run markers attach to
 * HEADER.
 */
package com.selradex.execution.testing.frameworks.gofuzz.corpus

import com.intellij.psi.tree.IElementType

class GoFuzzCorpusToken(debugName: String) : IElementType(debugName, GoFuzzCorpusLanguage) {
  companion object {
    val HEADER: GoFuzzCorpusToken = GoFuzzCorpusToken("HEADER")
    val VALUE: GoFuzzCorpusToken = GoFuzzCorpusToken("VALUE")
  }
}
