package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.psi.PsiElement

/**
 * Renders a proposal like [renderer], then adds what needs the symbol's declarations: the file the
 * single declaration lies in, or how many declarations there are.
 */
class TSSymbolExpensiveRenderer(
  private val renderer: LookupElementRenderer<LookupElement>,
  private val symbol: Symbol,
  private val declarations: List<PsiElement>,
  private val context: JSLookupContext,
) : LookupElementRenderer<LookupElement>() {
  override fun renderElement(element: LookupElement, presentation: LookupElementPresentation) {
    renderer.renderElement(element, presentation)
    val here = context.location?.containingFile
    val file = declarations.singleOrNull()?.containingFile
    when {
      file != null && file != here -> presentation.tailText = (presentation.tailText ?: "") + " (${file.name})"
      declarations.size > 1 -> presentation.tailText = (presentation.tailText ?: "") + " (+${declarations.size - 1} overloads of ${symbol.escapedName})"
    }
  }
}
