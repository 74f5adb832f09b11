/*
 * Shows one checkbox that edits the project's Go modules integration flag, which
 * VgoProjectSettings holds. The page keeps no copy of the flag: isModified compares the box with
 * the stored value, apply writes the box back, and reset reloads it.
 */
package com.selradex.vgo.configuration

import com.selradex.log.logger
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import javax.swing.JCheckBox
import javax.swing.JComponent

private val LOG: Logger = logger("#go-project-model", VgoSettingsUI::class.java)

/** The Go modules page of the settings: whether the integration is on. */
class VgoSettingsUI(private val project: Project) : Configurable {
  private val integrationCheckBox = JCheckBox("Enable Go modules integration")

  override fun getDisplayName(): String = "Go Modules"

  override fun createComponent(): JComponent {
    // The box is loaded from the stored flag before it is handed out, so it first shows the saved
    // state and not an unchecked default.
    reset()
    return integrationCheckBox
  }

  override fun isModified(): Boolean = integrationCheckBox.isSelected != VgoProjectSettings.getInstance(project).isIntegrationEnabled

  override fun apply() {
    LOG.debug("Go modules integration enabled: ", integrationCheckBox.isSelected)
    VgoProjectSettings.getInstance(project).isIntegrationEnabled = integrationCheckBox.isSelected
  }

  override fun reset() {
    integrationCheckBox.isSelected = VgoProjectSettings.getInstance(project).isIntegrationEnabled
  }
}
