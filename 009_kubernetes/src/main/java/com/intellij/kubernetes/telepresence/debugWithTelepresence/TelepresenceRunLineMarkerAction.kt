/*
 * Gutter run-line-marker action that offers to set up a Telepresence tunnel for debugging a run
 * configuration. The update step shows the action only when the configuration context has a
 * configuration for which Telepresence applies to the project. Running the action logs a usage
 * event tagged as a gutter trigger and then opens the setup dialog for that configuration.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.actions.BaseRunConfigurationAction
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.Presentation

class TelepresenceRunLineMarkerAction : BaseRunConfigurationAction(KubernetesBundle.messagePointer("action.Telepresence.ModifyRunConfiguration.text"), Presentation.NULL_STRING, KubernetesIcons.Kubernetes_Y) {
  override fun updatePresentation(presentation: Presentation, actionText: String, context: ConfigurationContext?) {
    val runnerAndConfiguration = context?.configuration
    // A null context, a context without a configuration, or a failed applicability check leaves
    // the action both disabled and hidden.
    val enable = context != null && runnerAndConfiguration != null && isTelepresenceApplicableForRunConfiguration(runnerAndConfiguration, context.project)
    presentation.isEnabledAndVisible = enable
  }

  override fun perform(configurationSettings: RunnerAndConfigurationSettings, context: ConfigurationContext) {
    // If there is no configuration here, nothing is logged and no dialog opens.
    val runnerAndConfiguration = context.configuration ?: return
    val project = context.project
    KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(project, "telepresence-add-tunnel-for-debug-in-gutter")
    showSetupTelepresenceForRunConfigurationDialog(project, runnerAndConfiguration)
  }
}
