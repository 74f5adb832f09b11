/*
 * Holds the mutable state of the debug-with-Telepresence dialog, covering the chosen context,
 * namespace, service, interception and text field contents. Changes to the stage and to the error
 * message are also reported as stages of the usage activity given to the constructor. All other
 * properties are plain fields with no side effects. Each list or selection stays null until it is
 * assigned.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.telepresence.TelepresenceObject
import com.intellij.openapi.diagnostic.trace
import io.kubernetes.client.common.KubernetesObject

internal class DebugWithTelepresenceDialogModel(private val usageActivity: StructuredIdeActivity) {

  var stage: DebugWithTelepresenceDialogStage = DebugWithTelepresenceDialogStage.PreparingContexts
    set(stage) {
      // Every assignment is recorded, even one that repeats the current stage, using the stage's
      // own usage name and parameters.
      LOG.trace { "Set stage to $stage" }
      writeToHistory(stage.fusName, stage.fusParams)
      field = stage
    }
  var telepresenceConnectionState: TelepresenceConnectionState? = null
  var availableContextsList: List<Context>? = null
  var selectedContext: Context? = null
  var availableNamespacesList: List<String>? = null
  var selectedNamespace: String? = null
  var existingInterceptions: List<TelepresenceObject>? = null

  var availableServices: List<KubernetesObject>? = null
  var selectedService: KubernetesObject? = null
  var selectedServiceInterception: TelepresenceObject? = null
  var newPortsTextFieldContent = ""
  var newExtraParametersTextFieldContent = ""

  var existingPortsTextFieldContent = ""
  var existingExtraParametersTextFieldContent: String? = ""

  var errorMessage: String? = null
    set(errorMessage) {
      LOG.trace("Set errorMessage to $errorMessage")
      // Only a non-empty message is recorded, as an "error" stage with no parameters; assigning
      // null or "" clears the message without recording anything.
      if (!errorMessage.isNullOrEmpty()) {
        writeToHistory("error", emptyList())
      }
      field = errorMessage
    }
  var requestedToShowOutputPanel: Boolean = false

  /**
   * Starts a new dialog-stage step on the shared usage activity, with the stage name and its
   * parameter list as event fields.
   */
  private fun writeToHistory(name: String, params: List<String>) {
    usageActivity.stageStarted(KubernetesUsageTriggerCollector.TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_STAGE) {
      listOf(
        KubernetesUsageTriggerCollector.telepresenceAddTunnelForDebugDialogStageName with name,
        KubernetesUsageTriggerCollector.telepresenceAddTunnelForDebugDialogStageParams with params
      )
    }
  }
}
