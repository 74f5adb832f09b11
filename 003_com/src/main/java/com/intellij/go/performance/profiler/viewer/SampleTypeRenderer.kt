/*
 * Draws each list entry, a sample type index, as that type's name from the profile inside a
 * rounded selectable panel. One instance serves every cell, so each call resets the background,
 * text, foreground and selection color before returning itself.
 */
package com.intellij.go.performance.profiler.viewer

import com.intellij.go.performance.profiler.parser.Profile
import com.intellij.go.performance.profiler.parser.getSampleName
import com.intellij.ui.components.JBLabel
import com.intellij.ui.popup.list.SelectablePanel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * Renders sample type names in a list popup.
 */
internal class SampleTypeRenderer(private val profile: Profile) : SelectablePanel(), ListCellRenderer<Int> {
    private val label = JBLabel()

    init {
        layout = BorderLayout()
        border = JBUI.Borders.empty(0, 20)
        add(label, BorderLayout.CENTER)
        setSelectionArc(JBUI.CurrentTheme.Popup.Selection.ARC.get())
        setSelectionInsets(JBUI.insets(0, 6))
    }

    override fun getListCellRendererComponent(
        list: JList<out Int>,
        value: Int?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean,
    ): Component {
        background = list.background

        // A null value shows an empty label instead of a name.
        label.text = value?.let(profile::getSampleName).orEmpty()
        label.foreground = list.foreground
        // Clearing the color for unselected rows matters, because otherwise the shared panel would
        // keep the highlight from the previous cell.
        setSelectionColor(if (isSelected) JBUI.CurrentTheme.List.Selection.background(true) else null)
        return this
    }
}
