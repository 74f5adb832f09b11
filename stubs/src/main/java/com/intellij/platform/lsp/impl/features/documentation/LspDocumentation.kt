// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
@file:JvmName("LspDocumentationKt")

package com.intellij.platform.lsp.impl.features.documentation

import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.MarkupKind

/** Hover content split into the definition's code block and the description after it. */
data class LspDocumentationData(
  val definitionLanguage: String?,
  val definitionCodeBlock: String?,
  val description: String?,
  val descriptionMarkup: DescriptionMarkup,
) {
  enum class DescriptionMarkup { MARKDOWN, PLAINTEXT }
}

/** Reads a leading fenced code block (```lang … ```) as the definition and the rest as the description. */
fun createLspDocumentationData(content: MarkupContent): LspDocumentationData {
  val markup = if (content.kind == MarkupKind.MARKDOWN) LspDocumentationData.DescriptionMarkup.MARKDOWN
  else LspDocumentationData.DescriptionMarkup.PLAINTEXT
  val text = content.value.trimStart()
  if (markup == LspDocumentationData.DescriptionMarkup.MARKDOWN && text.startsWith("```")) {
    val firstLineEnd = text.indexOf('\n').takeIf { it >= 0 } ?: text.length
    val language = text.substring(3, firstLineEnd).trim().ifEmpty { null }
    val close = text.indexOf("```", firstLineEnd)
    if (close >= 0) {
      val code = text.substring(minOf(firstLineEnd + 1, close), close).trimEnd('\n')
      val description = text.substring(close + 3).trim().ifEmpty { null }
      return LspDocumentationData(language, code, description, markup)
    }
  }
  return LspDocumentationData(null, null, text.ifEmpty { null }, markup)
}
