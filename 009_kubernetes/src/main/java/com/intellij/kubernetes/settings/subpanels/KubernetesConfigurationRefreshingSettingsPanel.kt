/*
 * Two checkboxes mirror global Kubernetes settings: whether to watch the kubeconfig and whether to
 * refresh resources after an action. reset copies the stored flags into the checkboxes, apply
 * writes the checkbox states back, and isModified reports a difference in either flag. The UI-side
 * properties read the checkboxes, and the global-side ones read the settings instance captured
 * when the panel was built.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.ui.components.JBCheckBox
import java.awt.BorderLayout
import javax.swing.BoxLayout
import javax.swing.JPanel

class KubernetesConfigurationRefreshingSettingsPanel : KubernetesSettingsPanel(BorderLayout()) {

  /**
   * True if either checkbox differs from its stored flag.
   */
  override fun isModified(): Boolean =
    watchKubeConfig != globalWatchKubeConfig ||
    refreshAfterActionConfig != globalRefreshResourcesAfterAction

  override fun apply() {
    globalWatchKubeConfig = watchKubeConfig
    globalRefreshResourcesAfterAction = refreshAfterActionConfig
  }

  override fun reset() {
    watchKubeConfig = globalWatchKubeConfig
    refreshAfterActionConfig = globalRefreshResourcesAfterAction
  }

  private var watchKubeConfig: Boolean
    get() = watchKubeConfigCheckbox.isSelected
    set(value) {
      watchKubeConfigCheckbox.isSelected = value
    }

  private var refreshAfterActionConfig: Boolean
    get() = refreshAfterActionCheckbox.isSelected
    set(value) {
      refreshAfterActionCheckbox.isSelected = value
    }


  private var globalWatchKubeConfig: Boolean
    get() = globalWatchKubeConfigReceiver.watchKubeConfig
    set(value) {
      globalWatchKubeConfigReceiver.watchKubeConfig = value
    }

  private var globalRefreshResourcesAfterAction: Boolean
    get() = globalRefreshResourcesAfterActionReceiver.refreshResourcesAfterActionConfig
    set(value) {
      globalRefreshResourcesAfterActionReceiver.refreshResourcesAfterActionConfig = value
    }

  /**
   * Looks the instance up again on every read. The two receivers below read it only once, during
   * construction.
   */
  private val globalSettings: KubernetesApiGlobalSettings
    get() = KubernetesApiGlobalSettings.getInstance()

  private val watchKubeConfigCheckbox = JBCheckBox(KubernetesBundle.message("KubernetesConfigurationSettings.watchKubeConfigCheckbox.text"))
  private val refreshAfterActionCheckbox = JBCheckBox(KubernetesBundle.message("KubernetesConfigurationSettings.callRefreshAfterPerformingAction.text"))
  /**
   * Both receivers hold the same settings instance. It is captured at construction, so later reads
   * and writes go to that object.
   */
  private val globalWatchKubeConfigReceiver: KubernetesApiGlobalSettings = globalSettings
  private val globalRefreshResourcesAfterActionReceiver: KubernetesApiGlobalSettings = globalSettings

  /**
   * Runs after the fields above, so both checkboxes exist before they are stacked vertically.
   */
  init {
    val checkboxPanel = JPanel()
    checkboxPanel.layout = BoxLayout(checkboxPanel, BoxLayout.Y_AXIS)
    checkboxPanel.add(watchKubeConfigCheckbox)
    checkboxPanel.add(refreshAfterActionCheckbox)

    add(checkboxPanel, BorderLayout.CENTER)
  }
}
