package com.intellij.kubernetes

import com.intellij.openapi.project.Project

/**
 * The HTML of a schema description written in Markdown: paragraphs, `code` and **bold**, with the
 * rest escaped; null for a blank text.
 */
fun processMarkdown(@Suppress("UNUSED_PARAMETER") project: Project, markdown: String): String? {
  if (markdown.isBlank()) return null
  return markdown.trim().split(Regex("\\n\\s*\\n")).joinToString("") { paragraph ->
    val escaped = paragraph.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    val html = escaped
      .replace(Regex("`([^`]+)`"), "<code>$1</code>")
      .replace(Regex("\\*\\*([^*]+)\\*\\*"), "<b>$1</b>")
    "<p>$html</p>"
  }
}
