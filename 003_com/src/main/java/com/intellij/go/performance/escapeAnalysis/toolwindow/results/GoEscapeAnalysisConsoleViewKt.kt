@file:JvmName("GoEscapeAnalysisConsoleViewKt")

package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.OutputLine
import javax.swing.table.AbstractTableModel

private const val CONSOLE_VIEW_ACCESSIBLE_NAME = "GoEscapeAnalysisConsoleView"

/**
 * Expands each [OutputLine] into itself plus its flow chain steps so every line occupies its own row.
 */
internal fun expandFlowChains(snapshotLines: List<OutputLine>): List<OutputLine> =
  snapshotLines.flatMap { line ->
    listOf(line) + line.flowChain.map { step: GoEscapeAnalysisState.FlowStep ->
      OutputLine("    " + step.displayText, step.filePath, step.line, step.column, isAbsolutePath = step.isAbsolutePath)
    }
  }

/**
 * Creates a read-only single-column [AbstractTableModel] backed by the given [lines].
 */
internal fun createTableModel(lines: List<OutputLine>): AbstractTableModel =
  object : AbstractTableModel() {
    override fun getRowCount(): Int = lines.size
    override fun getColumnCount(): Int = 1
    // Out-of-range rows yield an empty string rather than throwing.
    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any =
      lines.getOrNull(rowIndex)?.text ?: ""
  }
