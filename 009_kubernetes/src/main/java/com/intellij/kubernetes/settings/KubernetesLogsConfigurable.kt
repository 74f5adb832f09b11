/*
 * Provides the project's Kubernetes logs settings page: a bound configurable whose UI is one row
 * holding a KubernetesLogsSettingsPanel, with apply, reset and modification checks delegated to
 * that panel.
 */
package com.intellij.kubernetes.settings

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.subpanels.KubernetesLogsSettingsPanel
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel

class KubernetesLogsConfigurable(private val project: Project) : BoundConfigurable(
  KubernetesBundle.message("KubernetesLogsConfigurable.displayName")), ConfigurableWithId,
  SearchableConfigurable {

  override fun getId(): String = KUBERNETES_LOGS_CONFIGURABLE_ID

  override fun createPanel(): DialogPanel = panel {
    row {
      // The panel is created with the configurable's disposable, which the !! requires to be set
      // when createPanel runs.
      toCellWithCallbacksBinding(KubernetesLogsSettingsPanel(project, disposable!!))
    }
  }

  override fun getHelpTopic(): String = KUBERNETES_SETTINGS_HELP_TOPIC_ID
}
