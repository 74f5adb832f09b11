/*
 * Renders one escape-analysis diagnostic as a single HTML string for the detail panel. build
 * classifies the diagnostic through the event factory, then writes a header with an icon, the bold
 * name and a nav: link to its location. After the header it appends the flow chain, an optional
 * heuristic hint and the original text, always in that order. Relative paths are prefixed with
 * packageDir by resolveNavPath before they go into any nav: link.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow

import com.selradex.icons.GoEscapeAnalysisEventIcons
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import kotlinx.html.a
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.br
import kotlinx.html.html
import kotlinx.html.style
import kotlinx.html.stream.appendHTML
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.editor.FILE_LOC_SPLIT
import kotlinx.html.BODY
import kotlinx.html.div
import kotlinx.html.span
import kotlinx.html.unsafe
import kotlinx.html.HTMLTag

/**
 * Builds HTML content for escape analysis detail view.
 */
class GoEscapeAnalysisDetailBuilder(
  private val packageDir: String,
) {
  private val eventFactory = GoEscapeAnalysisEventFactory

  /**
   * Data structure for building detail HTML.
   */
  data class DetailData(
    val name: String,
    val line: Int,
    val column: Int,
    val filePath: String,
    val originalText: String,
    val message: String,
    val flowChain: List<GoEscapeAnalysisState.FlowStep>,
    val code: String?,
    val isAbsolutePath: Boolean,
  )

  /**
   * Build HTML content for diagnostic detail.
   */
  fun build(detail: DetailData): String {
    val event = eventFactory.classify(detail.code, detail.message)
    val icon = GoEscapeAnalysisEventIcons.ESCAPE

    return buildString {
      appendHTML(prettyPrint = false, xhtmlCompatible = false).html {
        body {
          style = "font-family: sans-serif; font-size: 9px; padding: 8px"

          iconSrc(event.presentation.tooltipIconSrc)
          +"\u00a0"
          b { +detail.name }
          br()

          val absoluteFilePath = resolveNavPath(packageDir, detail.filePath, detail.isAbsolutePath)
          val href = "nav:$absoluteFilePath:${detail.line}:${detail.column}"
          a(href = href) {
            +"${detail.filePath}:${detail.line}:${detail.column}"
          }

          flowChain(detail, packageDir)
          heuristicExplanation(event.heuristicExplanation())
          originalMessage(detail.originalText)
        }
      }
    }
  }
}

/**
 * HTML block builders for the detail panel (flow chain, heuristic explanation, original output).
 */

private fun BODY.flowChain(detail: GoEscapeAnalysisDetailBuilder.DetailData, packageDir: String) {
  if (detail.flowChain.isEmpty()) return
  br(); br()
  b { +GoPerformanceBundle.message("go.escape.analysis.flow.label") }
  br()
  // Steps starting with "flow:" are printed verbatim as titles. Other steps lose a leading "from "
  // and get an indented down arrow.
  for (i in detail.flowChain.indices) {
    val node = detail.flowChain[i]
    val raw = node.displayText
    if (raw.startsWith("flow:")) {
      // Title node: render as plain text
      +raw
    }
    else {
      val text = raw.removePrefix("from ")
      +"\u00A0\u00A0\u2193 "
      val match = FILE_LOC_SPLIT.matchEntire(text)
      // A step becomes a link only when FILE_LOC_SPLIT matches its whole text and it has a file
      // path and a positive line; otherwise the text is shown plain.
      if (match != null && node.filePath != null && node.line > 0) {
        // The first two groups give the location, used as link text, and the message, appended
        // after ": " only when non-empty.
        val (locPart, msgPart) = match.destructured
        val navPath = resolveNavPath(packageDir, node.filePath, node.isAbsolutePath)
        val href = "nav:$navPath:${node.line}:${node.column}"
        a(href = href) { +locPart }
        if (msgPart.isNotEmpty()) +": $msgPart"
      }
      else {
        +text
      }
    }
    // Every step, title or not, ends with its own line break.
    br()
  }
}

private fun resolveNavPath(packageDir: String, filePath: String, isAbsolute: Boolean): String {
  // For example, ("/home/p", "a.go", false) gives "/home/p/a.go", while an absolute path or an
  // empty packageDir returns filePath unchanged.
  return if (!isAbsolute && packageDir.isNotEmpty()) "$packageDir/$filePath" else filePath
}

private fun BODY.heuristicExplanation(hint: String?) {
  // A null hint omits the whole hint section, including its leading break.
  if (hint == null) return
  br()
  iconSrc("com.selradex.icons.GoEscapeAnalysisEventIcons.HINT")
  +"\u00A0"
  span {
    style = "color: gray"
    +hint
  }
}

/** Emits an icon element referencing the given icon source. */
private fun HTMLTag.iconSrc(src: String) {
  // Written through unsafe so the custom icon tag reaches the output without escaping.
  unsafe { +"<icon src='$src'/>" }
}

private fun BODY.originalMessage(text: String) {
  // Always rendered, even when other sections are skipped, below a gray top border.
  br(); br()
  div {
    style = "border-top: 1px solid gray; margin: 4px 0; padding-top: 4px"
    span {
      style = "color: gray; font-size: 10px"
      +GoPerformanceBundle.message("go.escape.analysis.output.message", text)
    }
  }
}
