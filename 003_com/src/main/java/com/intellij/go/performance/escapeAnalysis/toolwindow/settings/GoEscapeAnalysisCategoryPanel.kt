/*
 * Shows a vertical column of checkboxes, one per category the project's GoEscapeAnalysisService
 * reports, each checked when the service lists that category as enabled. Ticking or clearing a box
 * passes the new state to the service's toggleCategory. The whole list is rebuilt from the service
 * on creation and again on every SETTINGS_CHANGED_TOPIC event. The subscription is tied to
 * parentDisposable, so it ends when that disposable is disposed.
 */
package com.intellij.go.performance.escapeAnalysis.toolwindow.settings

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisSettingsChangeListener
import com.intellij.go.performance.escapeAnalysis.SETTINGS_CHANGED_TOPIC
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import javax.accessibility.AccessibleContext
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JPanel

private const val CATEGORY_PANEL_ACCESSIBLE_NAME = "GoEscapeAnalysisCategoryPanel"

internal class GoEscapeAnalysisCategoryPanel(private val project: Project, parentDisposable: Disposable) :
  JPanel() {

  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    syncFromSettings()
    project.messageBus.connect(parentDisposable).subscribe(SETTINGS_CHANGED_TOPIC,
                                                           GoEscapeAnalysisSettingsChangeListener { syncFromSettings() })
  }

  override fun getAccessibleContext(): AccessibleContext = super.getAccessibleContext().apply {
    this.accessibleName = CATEGORY_PANEL_ACCESSIBLE_NAME
  }

  private fun syncFromSettings() {
    // Clearing the old checkboxes first keeps repeated syncs from stacking duplicates; revalidate
    // and repaint below are needed for Swing to lay out and draw the new children.
    removeAll()
    val tab = project.service<GoEscapeAnalysisService>()
    val enabledCategories = tab.getEnabledCategories()
    tab.getCategories().forEach { cat ->
      val cb = JCheckBox(cat, cat in enabledCategories)
      cb.accessibleContext?.accessibleName = accessibleName(cat)
      // The listener is attached after the constructor has set the initial selection, so building
      // a box does not trigger a toggleCategory call.
      cb.addItemListener { tab.toggleCategory(cat, cb.isSelected) }
      add(cb)
    }
    revalidate()
    repaint()
  }

  private fun accessibleName(cat: String) = "GoEscapeAnalysisCategory${cat}"
}
