/*
 * Keeps a combo box of Go run configurations that pass the profiler validator in step with the
 * project's RunManager. At construction it fills the model from all existing settings that pass
 * the check, sets the empty state, and picks an initial selection. It then listens on the project
 * message bus for additions, removals, changes and selection changes, and mirrors each one into
 * the model. Every model change is followed by updateEmptyState, so isEmpty and the enabled flag
 * follow the item count. Callers read the current pick through selectedConfiguration.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.main.GoProfilerConfigurationValidator
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.scale.JBUIScale
import java.awt.Component
import java.awt.Dimension
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

internal class GoRunConfigurationSelector(private val project: Project, parentDisposable: Disposable) {

    /**
     * Used for the initial fill and, in the change handler, to compare against the IDE's currently
     * selected configuration.
     */
    private val runManager = RunManager.getInstance(project)
    private val comboBoxModel = DefaultComboBoxModel<RunnerAndConfigurationSettings>()

    // Preferred width is kept between MIN_WIDTH and MAX_WIDTH (scaled).
    val comboBox: ComboBox<RunnerAndConfigurationSettings> =
        object : ComboBox<RunnerAndConfigurationSettings>(comboBoxModel) {
            override fun getPreferredSize(): Dimension {
                val size = super.getPreferredSize()
                // Bounds are scaled per display, so at scale 1 a natural width of 120 becomes 200
                // and 500 becomes 350; at scale 2 the range is 400 to 700. Height is left
                // unchanged.
                val width = size.width.coerceIn(JBUIScale.scale(MIN_WIDTH), JBUIScale.scale(MAX_WIDTH))
                return Dimension(width, size.height)
            }
        }.apply {
            // Shows each configuration's name and icon, or a placeholder message when the item is
            // null.
            renderer = RunConfigurationRenderer()
        }

    /**
     * Property indicating whether the combo box is empty (has no items).
     *
     * This property is `true` when the combo box contains no configuration items,
     * and `false` when it contains one or more items.
     */
    val isEmpty: AtomicBooleanProperty = AtomicBooleanProperty(true)

    init {
        // Uses the same predicate as the listener below, so the model only holds settings that
        // passed the check when they were added.
        val allConfigurations = runManager.allSettings
            .filter { isProfileableConfiguration(it) }

        allConfigurations.forEach { comboBoxModel.addElement(it) }

        updateEmptyState()

        // With no items, nothing is selected, so selectedItem stays null and the renderer shows
        // the placeholder text.
        if (allConfigurations.isNotEmpty()) {
            val selectedConfig = runManager.selectedConfiguration
            // The IDE's selection wins only if it is profileable; otherwise the first entry in
            // RunManager order is used.
            val configToSelect = selectedConfig?.takeIf { isProfileableConfiguration(it) }
                ?: allConfigurations.firstOrNull()
            comboBox.selectedItem = configToSelect
        }

        // The connection is tied to parentDisposable, so the listener is dropped when the parent
        // is disposed.
        project.messageBus.connect(parentDisposable).subscribe(
            RunManagerListener.TOPIC,
            object : RunManagerListener {
                override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) {
                    if (isProfileableConfiguration(settings)) {
                        comboBoxModel.addElement(settings)
                        updateEmptyState()
                    }
                }

                override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) {
                    comboBoxModel.removeElement(settings)
                    updateEmptyState()
                }

                override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {
                    // Captured before removal, because removing the selected element changes the
                    // model's selection.
                    val wasSelected = comboBox.selectedItem == settings
                    comboBoxModel.removeElement(settings)

                    if (isProfileableConfiguration(settings)) {
                        // Re-adding puts the changed configuration at the end of the list.
                        comboBoxModel.addElement(settings)
                    }

                    // A configuration that no longer passes the check is dropped and not
                    // reselected.
                    if ((wasSelected || runManager.selectedConfiguration == settings) && isProfileableConfiguration(settings)) {
                        comboBox.selectedItem = settings
                    }

                    updateEmptyState()
                }

                override fun runConfigurationSelected(settings: RunnerAndConfigurationSettings?) {
                    // Null or non-profileable IDE selections are ignored, keeping the current
                    // pick.
                    if (settings != null && isProfileableConfiguration(settings)) {
                        comboBox.selectedItem = settings
                    }
                }
            },
        )
    }

    /**
     * Updates the [isEmpty] property based on whether the model contains any items,
     * and enables/disables the combo box accordingly.
     */
    private fun updateEmptyState() {
        val empty = comboBoxModel.size == 0
        isEmpty.set(empty)
        comboBox.isEnabled = !empty
    }

    /**
     * Null when the model is empty or nothing is selected.
     */
    val selectedConfiguration: RunnerAndConfigurationSettings?
        get() = comboBox.selectedItem as? RunnerAndConfigurationSettings

    private fun isProfileableConfiguration(settings: RunnerAndConfigurationSettings): Boolean {
        return GoProfilerConfigurationValidator.isProfileableConfiguration(settings.configuration)
    }

    /**
     * One JLabel is reused for every cell, so text, icon and colours are reset on each call.
     */
    private inner class RunConfigurationRenderer : ListCellRenderer<RunnerAndConfigurationSettings> {
        private val label = JLabel()

        override fun getListCellRendererComponent(
            list: JList<out RunnerAndConfigurationSettings>,
            value: RunnerAndConfigurationSettings?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean,
        ): Component {
            if (value != null) {
                label.text = value.name
                val icon = RunManagerEx.getInstanceEx(project).getConfigurationIcon(value, false)
                label.icon = icon
            } else {
                label.text = GoPerformanceBundle.message("go.profiler.run.configuration.selector.no.configuration")
                label.icon = null
            }

            if (isSelected) {
                label.background = list.selectionBackground
                label.foreground = list.selectionForeground
                // Opaque only when selected, so the selection background is painted just for that
                // cell.
                label.isOpaque = true
            } else {
                label.background = list.background
                label.foreground = list.foreground
                label.isOpaque = false
            }

            return label
        }
    }

    companion object {
        /**
         * Unscaled pixel bounds; JBUIScale.scale applies the display scale at use.
         */
        private const val MIN_WIDTH = 200
        private const val MAX_WIDTH = 350
    }
}
