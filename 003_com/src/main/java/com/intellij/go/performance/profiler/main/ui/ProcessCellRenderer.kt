/*
 * Renders each profiler process as one reusable panel: name with a profile icon in the centre and
 * elapsed running time on the right. Selection is shown through SelectablePanel's rounded
 * selection colour rather than by changing the background.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.go.performance.profiler.main.GoLandProfilerProcess
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.list.SelectablePanel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Font
import javax.swing.JList
import javax.swing.ListCellRenderer

internal class ProcessCellRenderer : SelectablePanel(), ListCellRenderer<GoLandProfilerProcess> {

    private val nameLabel = JBLabel()
    private val timerLabel = JBLabel()

    init {
        layout = BorderLayout(JBUI.scale(8), 0)
        border = JBUI.Borders.empty(0, 10)

        add(nameLabel, BorderLayout.CENTER)
        add(timerLabel, BorderLayout.EAST)

        nameLabel.font = JBUI.Fonts.label()
        nameLabel.iconTextGap = JBUI.scale(8)

        // Monospaced at the normal label size, so digits keep a fixed width as the timer text
        // changes.
        timerLabel.font = JBFont.create(Font(Font.MONOSPACED, Font.PLAIN, JBUI.Fonts.label().size))

        setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get())
        // The highlight is inset 4 px from each side, inside the 10 px horizontal border.
        val selectionInsets = JBUI.insets(0, 4)
        setSelectionInsets(selectionInsets)
    }

    override fun getListCellRendererComponent(
        list: JList<out GoLandProfilerProcess>,
        value: GoLandProfilerProcess,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): Component {
        // The background is always the list colour; selection is drawn separately via
        // setSelectionColor.
        background = list.background

        nameLabel.text = value.name
        nameLabel.icon = AllIcons.Actions.Profile
        // Time is computed when the row is rendered, so it only advances when the list repaints.
        timerLabel.text = formatElapsedTime(value.processStartMillis)

        // Null clears a highlight left from the previous row, since the panel is shared.
        val selectionColor = if (isSelected) JBUI.CurrentTheme.Table.Hover.background(true) else null
        setSelectionColor(selectionColor)

        nameLabel.foreground = list.foreground
        timerLabel.foreground = JBUI.CurrentTheme.Label.disabledForeground()

        return this
    }

    @NlsSafe
    private fun formatElapsedTime(startMillis: Long): String {
        // For a process started 1500 ms ago, 1500 is passed to formatDuration.
        val elapsedMillis = System.currentTimeMillis() - startMillis
        return formatDuration(elapsedMillis)
    }
}
