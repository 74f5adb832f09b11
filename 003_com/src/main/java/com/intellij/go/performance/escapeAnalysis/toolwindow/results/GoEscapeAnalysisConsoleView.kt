/*
 * Shows escape-analysis output lines as a single-column, read-only table, one row per line and one
 * per flow-chain step, and opens the source location when a row is clicked. The table model and
 * the `lines` field come from the same expanded list, so a table row index picks the same line
 * everywhere. Clicks, hover and the renderer all look up `lines` by row. Error rows are drawn red,
 * and rows with a file path get a link-coloured location prefix.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.results

import com.intellij.go.performance.escapeAnalysis.FILE_LOCATION_PATTERN
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.span
import kotlinx.html.style
import kotlinx.html.stream.createHTML
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.accessibility.AccessibleContext
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

class GoEscapeAnalysisConsoleView(
  snapshotLines: List<OutputLine>,
  onNavigate: (String, Int, Int, Boolean) -> Unit,
) : JBTable(createTableModel(expandFlowChains(snapshotLines))) {

  /**
   * Built by a second expandFlowChains call, so it must give the same row order as the list behind
   * the model, or rows would navigate and render the wrong line.
   */
  private val lines = expandFlowChains(snapshotLines)

  init {
    selectionMode = javax.swing.ListSelectionModel.SINGLE_SELECTION
    tableHeader.isVisible = false
    showHorizontalLines = false
    showVerticalLines = false
    font = JBUI.Fonts.create("Monospaced", JBUI.Fonts.label().size)
    rowHeight = JBUI.scale(20)
    autoResizeMode = JTable.AUTO_RESIZE_OFF // enable horizontal scrolling
    columnModel.getColumn(0).cellRenderer = ContentRenderer(lines)
    val fm = getFontMetrics(font)
    // Widest text plus 40 scaled pixels, e.g. 300 px text gives 340 at scale 1; with
    // AUTO_RESIZE_OFF the column keeps this width, so long lines scroll.
    columnModel.getColumn(0).preferredWidth =
      (lines.maxOfOrNull { fm.stringWidth(it.text) } ?: 0) + JBUI.scale(40)

    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val row = rowAtPoint(e.point)
        // rowAtPoint returns -1 off any row, and this range check rejects that.
        if (row !in lines.indices) return
        val line = lines[row]
        val filePath = line.filePath ?: return
        val lineNumber = line.line ?: return
        // Rows without a path or line number do nothing; a missing column becomes 1.
        onNavigate(filePath, lineNumber, line.column ?: 1, line.isAbsolutePath)
      }
    })

    addMouseMotionListener(object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        val row = rowAtPoint(e.point)
        cursor = if (row in lines.indices && lines[row].filePath != null) {
          // pointer cursor signals that the row is clickable
          java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR)
        }
        else {
          java.awt.Cursor.getDefaultCursor()
        }
      }
    })
  }

  override fun getAccessibleContext(): AccessibleContext = super.getAccessibleContext().apply {
    accessibleName = "GoEscapeAnalysisConsoleView"
  }

  /**
   * Picks the row's styling from `lines` by row index; only unselected rows get HTML.
   */
  private class ContentRenderer(private val lines: List<OutputLine>) : DefaultTableCellRenderer() {

    private val fileLocationPattern = FILE_LOCATION_PATTERN

    override fun getTableCellRendererComponent(
      table: JTable, value: Any?, isSelected: Boolean,
      hasFocus: Boolean, row: Int, column: Int,
    ): Component {
      val line = lines.getOrNull(row)
      val text = value?.toString() ?: ""
      val displayed = when {
        !isSelected && line?.isError == true -> renderErrorLine(text)
        !isSelected && line?.filePath != null -> renderFileLocationLine(text)
        else -> text
      }
      val comp = super.getTableCellRendererComponent(table, displayed, isSelected, hasFocus, row, column)
      // Set after super, which sets its own focus-dependent border, so the padding applies on
      // every call.
      border = JBUI.Borders.empty(0, 20, 0, 4)
      return comp
    }

    private fun renderErrorLine(text: String) = createHTML().html {
      body {
        span {
          style = "color:#E05555"
          +text
        }
      }
    }

    private fun renderFileLocationLine(text: String): String {
      val matcher = fileLocationPattern.matcher(text)
      if (!matcher.find()) return text
      // Everything from the start of the text to the end of the first match is coloured, including
      // any text before the match.
      val locationPart = text.substring(0, matcher.end())
      val remainder = text.substring(matcher.end())
      val linkHex = colorToHex(JBUI.CurrentTheme.Link.Foreground.ENABLED)
      return createHTML().html {
        body {
          span {
            style = "color:$linkHex"
            +locationPart
          }
          +remainder
        }
      }
    }

    /**
     * Lowercase two-digit hex per channel, dropping alpha, e.g. (88,157,246) gives "#589df6".
     */
    private fun colorToHex(color: java.awt.Color): String =
      "#%02x%02x%02x".format(color.red, color.green, color.blue)
  }
}
