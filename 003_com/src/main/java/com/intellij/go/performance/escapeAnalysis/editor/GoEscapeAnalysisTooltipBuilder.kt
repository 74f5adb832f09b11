package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import kotlinx.html.hr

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
