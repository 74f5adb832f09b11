/*
 * Turns a TypeScript language-service completion item into an IDE lookup element and stores it
 * back on the item. The item's symbol is resolved to PSI declarations, and one declaration that is
 * not an overload signature, if there is one, becomes the element's target. A label that is not a
 * valid name is quoted when completing after a qualifier. When the builder uses a JS renderer, an
 * expensive renderer built from the symbol is attached before the caller's customizer runs.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.resolve.CompletionResultSink
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionItem
import com.intellij.psi.PsiElement

fun TypeScriptCompletionItem.createLookupElementWithSymbol(
  parameters: CompletionParameters,
  builderCustomizer: (LookupElementBuilder) -> LookupElementBuilder = { it },
): LookupElement? {
  val symbol = symbol
  val allDeclarations = symbol?.findPsiDeclarations().orEmpty()
  // For example, two overload signatures plus one implementation give the implementation, while
  // two real declarations give null.
  val psiDeclaration = allDeclarations.singleOrNotOverload()

  // Optional members arrive as "foo?", so the label becomes "foo".
  val label = label.removeSuffix("?")
  val position = parameters.position
  // Quoting happens only after a qualifier, for example obj.| with label "my-key", using the quote
  // character from code style settings.
  val name = if (!JSSymbolUtil.isValidPropertyName(label)
                 && !JSUtils.isIdentifierNameOrPrivateIdentifier(label)
                 && position.parent is JSReferenceExpression
                 && (position.parent as JSReferenceExpression).hasQualifier()) {
    JSSymbolUtil.quoteIfSpecialPropertyName(label, false, JSCodeStyleSettings.getQuoteChar(position.parent))
  }
  else label
  val lookupElement = JSLookupUtilImpl.createPrioritizedLookupItem(
    this, name, psiDeclaration, JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY, false, JSLookupContext.EMPTY,
    !JSSymbolUtil.isValidPropertyName(label)
    && !JSUtils.isIdentifierNameOrPrivateIdentifier(label)
    && position.parent is JSReferenceExpression
    && (position.parent as JSReferenceExpression).hasQualifier()
    ,
    insertText?.startsWith("?") ?: false,
    CompletionResultSink.getSimilarName(
      psiDeclaration, name),
    null) {
    var builder = it
    val renderer = builder.renderer
    // Without a symbol or a JS renderer, the builder goes to the customizer unchanged.
    if (renderer is JSLookupElementRenderer && symbol != null) {
      builder = builder.withExpensiveRenderer(TSSymbolExpensiveRenderer(
        renderer,
        symbol,
        allDeclarations,
        JSLookupContext.fromLocation(position),
      ))
    }
    // The customizer runs last, so it sees the builder with the expensive renderer attached.
    builderCustomizer(builder)
  }
  setLookupElement(lookupElement)
  return lookupElement
}

/** Returns the only declaration, ignoring overload signatures when there is more than one. */
private fun List<PsiElement>.singleOrNotOverload(): PsiElement? {
  // A one-element list is returned as it is, even when that element is an overload signature.
  singleOrNull()?.let { return it }

  var count = 0
  var single: PsiElement? = null

  for (it in this) {
    if (it is TypeScriptFunction && it.isOverloadDeclaration) {
      continue
    }
    count += 1
    // A second non-overload declaration makes the choice ambiguous, so the result is null.
    if (count > 1) {
      return null
    }
    single = it
  }

  // An empty list, or one holding only overload signatures, gives null.
  return if (count == 0) null else single
}
