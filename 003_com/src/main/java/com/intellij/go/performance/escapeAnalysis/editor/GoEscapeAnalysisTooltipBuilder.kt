package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import kotlinx.html.hr
import com.selradex.icons.GoEscapeAnalysisEventIcons
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEvent
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.io.URLUtil
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.html.BODY
import kotlinx.html.HTMLTag
import kotlinx.html.a
import kotlinx.html.b
import kotlinx.html.body
import kotlinx.html.br
import kotlinx.html.html
import kotlinx.html.span
import kotlinx.html.style
import kotlinx.html.unsafe
import kotlinx.html.stream.appendHTML

/**
 * Builds HTML tooltips for escape analysis highlights and gutter icons.
 */
class GoEscapeAnalysisTooltipBuilder {
    private val eventFactory = GoEscapeAnalysisEventFactory

    /**
     * One block per allocation, with a horizontal rule between blocks and none before the first.
     * An empty list yields an empty tooltip body.
     */
    fun build(allocations: List<GoEscapeAnalysisState.Allocation>): String = buildTooltipHtml {
        for ((i, alloc) in allocations.withIndex()) {
            if (i > 0) hr()
            eventBlock(eventFactory.fromAllocation(alloc))
        }
    }

    /**
     * The offsets list is indexed in parallel with the allocations, so it must hold at least as
     * many entries or the loop throws.
     */
    fun buildWithLinks(
        allocations: List<GoEscapeAnalysisState.Allocation>,
        filePath: String,
        offsets: List<Int>
    ): String = buildTooltipHtml {
        for ((i, alloc) in allocations.withIndex()) {
            if (i > 0) hr()
            eventBlockWithLink(
                eventFactory.fromAllocation(alloc), alloc, filePath, offsets[i]
            )
        }
    }
}

/** Matches the leading `file.go:line:col: ` prefix of a compiler detail. */
internal val FILE_LOC_PATTERN = Regex("""^\S+\.go:\d+:\d+:\s*""")

/** Splits a compiler flow-step label `file.go:line:col: message` into location and message. */
internal val FILE_LOC_SPLIT = Regex("""^(\S+\.go:\d+:\d+):\s*(.*)$""")

private const val NBSP = "\u00a0"

private const val GRAY_STYLE = "color: gray"

private const val TOOLTIP_WIDTH_STYLE = "width: 500px"

private const val LINK_SCHEME = "#goEscapeAnalysis/"

/** Marks a flow-step link as plain navigation to a `file:line:column` location. */
private const val NAV_PREFIX = "nav:"

/** Icon source of the hint marker shown before the heuristic explanation. */
private const val HINT_ICON_SRC = "com.selradex.icons.GoEscapeAnalysisEventIcons.HINT"

/**
 * Percent-encodes every character except '/' so the path keeps its separators; after
 * toSystemIndependentName, backslashes are already '/', e.g. "C:\a b\x.go" becomes
 * "C%3A/a%20b/x.go".
 */
private fun encodePath(filePath: String): String =
  URLUtil.encodeURIComponent(FileUtil.toSystemIndependentName(filePath)).replace("%2F", "/")

/**
 * The core (non-link) part of escape analysis tooltip bodies: the event's icon, the bold
 * compiler message, the inlining-collapsed flow chain, the heuristic hint and the original
 * compiler output line.
 */
internal fun BODY.eventBlock(event: GoEscapeAnalysisEvent) {
  iconSrc(event.presentation.tooltipIconSrc)
  +NBSP
  b { +extractCompilerMessage(event.detail) }
  flowChain(event)
  heuristicExplanation(event)
  originalMessage(event)
}

/**
 * Section shared by the escape analysis tooltips: the event's icon, a *clickable*
 * `file:line:col` link with the offset and detail embedded in the target, the
 * bold short message, the inlining-collapsed flow chain, the heuristic hint, and the original
 * compiler output line.
 */
internal fun BODY.eventBlockWithLink(
  event: GoEscapeAnalysisEvent,
  allocation: GoEscapeAnalysisState.Allocation,
  filePath: String,
  offset: Int,
) {
  // Drops everything up to the first ": ", e.g. "x.go:3:7: moved to heap: v" gives "moved to heap:
  // v"; a detail without ": " is shown whole.
  val message = allocation.detail.substringAfter(": ", allocation.detail)
  // Handles both separator styles, so "/src/a.go" and "C:\src\a.go" both give "a.go".
  val fileName = filePath.substringAfterLast('/').substringAfterLast('\\')
  val location = "$fileName:${allocation.line}:${allocation.column}"
  val encodedFilePath = encodePath(filePath)
  // The detail is encoded because it follows the offset in the link target and may hold ':' or
  // spaces, which would otherwise break parsing of the target.
  val encodedDetail = URLEncoder.encode(allocation.detail, StandardCharsets.UTF_8)
  iconSrc(event.presentation.tooltipIconSrc)
  +NBSP
  // Target is scheme, encoded path, offset, then encoded detail, joined by ':'; unlike flow-step
  // links it has no NAV_PREFIX.
  a(href = "$LINK_SCHEME$encodedFilePath:$offset:$encodedDetail") { +location }
  +": "
  b { +message }
  flowChain(event)
  heuristicExplanation(event)
  originalMessage(event)
}

/**
 * The inlining-collapsed flow chain, each step on its own line after an arrow, with a leading
 * "from " removed. Step labels prefixed with `file.go:line:col:` get the location as a link so
 * every step can be navigated directly.
 */
private fun BODY.flowChain(event: GoEscapeAnalysisEvent) {
  if (event.flowChain.isEmpty()) return

  br()
  br()
  b { +GoPerformanceBundle.message("go.escape.analysis.flow.label") }

  for (step in event.flowChain) {
    // Only a leading "from " is removed; the same text elsewhere in the label is kept.
    val stepText = step.displayText.removePrefix("from ")
    br()
    +FLOW_ARROW

    val locationPrefix = FILE_LOC_SPLIT.matchEntire(stepText)
    // A link is made only when the label parses and the step carries a path and a positive line;
    // otherwise the label is shown as plain text.
    if (locationPrefix != null && step.filePath != null && step.line > 0) {
      val location = locationPrefix.groupValues[1]
      val message = locationPrefix.groupValues[2]
      val encodedFilePath = encodePath(step.filePath)
      a(href = "$LINK_SCHEME$NAV_PREFIX$encodedFilePath:${step.line}:${step.column}") { +location }
      // An empty message after the location adds no trailing ": ".
      if (message.isNotEmpty()) +": $message"
    }
    else {
      +stepText
    }
  }
}

/** The event's heuristic explanation, if any, shown in gray after a hint icon. */
private fun BODY.heuristicExplanation(event: GoEscapeAnalysisEvent) {
  val hint = event.heuristicExplanation() ?: return
  br()
  br()
  iconSrc(HINT_ICON_SRC)
  +NBSP
  span {
    style = GRAY_STYLE
    +hint
  }
}

/** The unmodified compiler output line, for comparison with the note above. */
private fun BODY.originalMessage(event: GoEscapeAnalysisEvent) {
  br()
  br()
  hr { style = GRAY_STYLE }
  span {
    style = GRAY_STYLE
    +GoPerformanceBundle.message("go.escape.analysis.output.message", event.detail)
  }
}

private fun HTMLTag.iconSrc(src: String) {
  // Emitted raw because kotlinx.html has no icon tag; src is placed inside single quotes without
  // escaping.
  unsafe { +"<icon src='$src'/>" }
}

private const val FLOW_ARROW = "$NBSP$NBSP↓ "

/** Strips a leading `file.go:line:col: ` prefix from a compiler detail for display in link text. */
internal fun extractCompilerMessage(detail: String): String {
  // If stripping leaves nothing, the full detail is shown rather than an empty bold message.
  return detail.replaceFirst(FILE_LOC_PATTERN, "").ifEmpty { detail }
}

/**
 * Wraps [content] into a styled popup tooltip body.
 */
internal inline fun buildTooltipHtml(crossinline content: BODY.() -> Unit): String {
  val icon = GoEscapeAnalysisEventIcons.ESCAPE
  return buildString {
    // No pretty printing, so no extra whitespace is added to the tooltip text.
    appendHTML(prettyPrint = false).html {
      body {
        style = TOOLTIP_WIDTH_STYLE
        content()
      }
    }
  }
}
