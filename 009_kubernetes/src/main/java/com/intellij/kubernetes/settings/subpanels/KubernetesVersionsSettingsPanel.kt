/*
 * Provides a project-level settings panel for choosing the Kubernetes API version. The combo box
 * lists a "latest" item, then EMBEDDED_SPEC_VERSIONS in reverse order. Picking the latest item
 * corresponds to a null apiVersion in KubernetesProjectSettings. reset runs during construction,
 * so the combo shows the stored choice before it is displayed.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout

internal class KubernetesVersionsSettingsPanel(private val project: Project) : KubernetesSettingsPanel(BorderLayout()) {

  private lateinit var apiVersionComboBox: ComboBox<String>

  init {
    val contentPanel = panel {
      row("${KubernetesBundle.message("KubernetesSettings.apiVersion.title")}:") {
        apiVersionComboBox = comboBox(
          listOf(LATEST_API_VERSION_ITEM) + EMBEDDED_SPEC_VERSIONS.reversed()
        ).component
      }
    }
    // This must follow the panel builder, because apiVersionComboBox is only assigned inside it.
    reset()
    add(contentPanel, BorderLayout.CENTER)
  }


  private val projectSettings: KubernetesProjectSettings
    get() = KubernetesProjectSettings.getInstance(project)

  override fun isModified(): Boolean {
    // The latest item maps to null here, matching how apply stores it.
    val currentApiVersion = (apiVersionComboBox.selectedItem as String)
                              .takeIf {
                                it != LATEST_API_VERSION_ITEM
                              }
    return currentApiVersion != projectSettings.getState().apiVersion
  }

  override fun apply() {
    // Picking "latest" stores null, as isModified and reset read it.
    projectSettings.apiVersion = (apiVersionComboBox.selectedItem as String).takeIf { it != LATEST_API_VERSION_ITEM }
  }

  override fun reset() {
    // A stored null selects the latest item; any other stored string is selected as is.
    apiVersionComboBox.selectedItem = 
      projectSettings.getState().apiVersion
        .let {
          it ?: LATEST_API_VERSION_ITEM
        }
  }

}
