package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.codeInsight.lookup.LookupElement
import org.eclipse.lsp4j.CompletionItem

/**
 * A completion item of a TypeScript server with the symbol it proposes, if the server sent one;
 * [useLspCompletionElement] asks for the LSP-built element's lookup strings.
 */
class TypeScriptCompletionItem(label: String) : CompletionItem(label) {
  @Transient
  var symbol: com.intellij.lang.typescript.tsc.gen.Symbol? = null
  var useLspCompletionElement: Boolean = false

  @Transient
  private var lookupElement: LookupElement? = null

  fun setLookupElement(element: LookupElement?) {
    lookupElement = element
  }

  fun getLookupElement(): LookupElement? = lookupElement
}
