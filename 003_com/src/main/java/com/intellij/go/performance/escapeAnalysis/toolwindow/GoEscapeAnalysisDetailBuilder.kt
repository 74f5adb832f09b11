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
    /**
     * Icon stays unused here; the header icon comes from the classified event's presentation
     * instead.
     */
    val icon = GoEscapeAnalysisEventIcons.ESCAPE

    return buildString {
      // prettyPrint is off so no whitespace text nodes get added between the icon, the name and
      // the link.
      appendHTML(prettyPrint = false, xhtmlCompatible = false).html {
        body {
          style = "font-family: sans-serif; font-size: 9px; padding: 8px"

          iconSrc(event.presentation.tooltipIconSrc)
          +"\u00a0"
          b { +detail.name }
          br()

          val absoluteFilePath = resolveNavPath(packageDir, detail.filePath, detail.isAbsolutePath)
          // The link text keeps the path as given, but the href uses the resolved path, so
          // navigation works even when filePath is relative to packageDir; the href takes the form
          // "nav:<path>:<line>:<column>".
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
