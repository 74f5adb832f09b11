/*
 * Backs an editable five-column table of log highlighting patterns: enabled, regex pattern, bold,
 * italic and foreground color. Each column reads one field of a pattern, and an edit produces a
 * changed copy through the pattern's copy(). The color column reads and writes the light or dark
 * color depending on the theme active at that moment. The logsHighlighters property is how callers
 * load and read back the edited list, and restoreDefaults reloads it from the shared default
 * patterns.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.ide.IdeBundle
import com.intellij.kubernetes.api.settings.LogHighlightingPattern
import com.intellij.kubernetes.api.settings.kubernetesLogsHighlightingPatterns
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ApplicationBundle
import com.intellij.util.ui.ImmutableColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.StartupUiUtil
import java.awt.Color
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

internal class KubernetesLogFormatTableModel(logsHighlighters: List<LogHighlightingPattern>)
  : ListTableModel<LogHighlightingPattern>(EnabledColumnInfo(), PatternColumnInfo(), BoldColumnInfo(), ItalicColumnInfo(), ColorColumnInfo()) {

  init {
    // The constructor argument is copied, so table edits don't touch the caller's list.
    items = logsHighlighters.toMutableList()
  }

  /**
   * Reading returns a fresh copy of the rows, so a caller holding the result is not affected by
   * later edits. Writing assigns the given list as it is.
   */
  var logsHighlighters: List<LogHighlightingPattern>
    get() = items.toMutableList()
    set(value) {
      items = value
    }

  fun restoreDefaults() {
    // Copies the shared defaults so that edits made afterwards replace entries in the copy and not
    // in the defaults list itself.
    logsHighlighters = kubernetesLogsHighlightingPatterns.toMutableList()
  }

  private class EnabledColumnInfo : ImmutableColumnInfo<LogHighlightingPattern, Boolean>(IdeBundle.message("plugins.configurable.enabled")) {
    override fun valueOf(item: LogHighlightingPattern) = item.enabled
    override fun isCellEditable(item: LogHighlightingPattern) = true
    /**
     * Swing keys its checkbox renderer and editor on java.lang.Boolean, which javaObjectType gives
     * here; the primitive boolean class would not match.
     */
    override fun getColumnClass() = Boolean::class.javaObjectType
    override fun withValue(item: LogHighlightingPattern, value: Boolean) = item.copy(enabled = value)
  }

  private class PatternColumnInfo : ImmutableColumnInfo<LogHighlightingPattern, String>(KubernetesBundle.message("k8s.logs.regex.pattern")) {
    override fun valueOf(item: LogHighlightingPattern) = item.pattern
    override fun isCellEditable(item: LogHighlightingPattern) = true
    override fun withValue(item: LogHighlightingPattern, value: String) = item.copy(pattern = value)
  }

  private class BoldColumnInfo : ImmutableColumnInfo<LogHighlightingPattern, Boolean>(ApplicationBundle.message("checkbox.font.bold")) {
    override fun valueOf(item: LogHighlightingPattern) = item.bold
    override fun isCellEditable(item: LogHighlightingPattern) = true
    override fun getColumnClass() = Boolean::class.javaObjectType
    override fun withValue(item: LogHighlightingPattern, value: Boolean) = item.copy(bold = value)
  }

  private class ItalicColumnInfo : ImmutableColumnInfo<LogHighlightingPattern, Boolean>(ApplicationBundle.message("checkbox.font.italic")) {
    override fun valueOf(item: LogHighlightingPattern) = item.italic
    override fun isCellEditable(item: LogHighlightingPattern) = true
    override fun getColumnClass() = Boolean::class.javaObjectType
    override fun withValue(item: LogHighlightingPattern, value: Boolean) = item.copy(italic = value)
  }

  private class ColorColumnInfo : ImmutableColumnInfo<LogHighlightingPattern, Color>(IdeBundle.message("settings.file.color.column.color")) {
    /**
     * Only the color for the theme active now is shown. For example, in a dark theme the cell
     * shows fgRgbDark and fgRgb stays hidden.
     */
    override fun valueOf(item: LogHighlightingPattern): Color = Color(if (StartupUiUtil.isDarkTheme()) item.fgRgbDark else item.fgRgb)
    override fun isCellEditable(item: LogHighlightingPattern) = true
    override fun getColumnClass() = Color::class.java
    override fun getRenderer(item: LogHighlightingPattern): TableCellRenderer = renderer
    override fun getEditor(item: LogHighlightingPattern): TableCellEditor = editor
    // The color is stored separately for dark and light themes
    override fun withValue(item: LogHighlightingPattern, value: Color) =
      if (StartupUiUtil.isDarkTheme()) item.copy(fgRgbDark = value.rgb) else item.copy(fgRgb = value.rgb)

    /**
     * One renderer and one editor are made per column and reused for every row, because
     * getRenderer and getEditor ignore the item.
     */
    private val renderer = LogPatternActionRenderer()
    private val editor = LogPatternTableCellEditor()
  }
}
