/*
 * Builds a context-menu group that offers one kubectl debug action per saved template for the
 * selected pod or non-ephemeral container. `update` runs on a background thread and shows the
 * group only when debug support is on, a backend model and pod are present, there is at least one
 * target container and at least one template exists. `getChildren` repeats those lookups and
 * returns a titled separator, the template actions and an action that opens the recent-debugs
 * settings. With one target container, each template becomes a direct action bound to that
 * container; with several, each becomes a nested group given all target names.
 */
package com.intellij.kubernetes.debug.recents

import com.intellij.kubernetes.debug.KubectlDebugMultipleTargetsActionGroup
import com.intellij.kubernetes.debug.KubectlDebugWithSpecifiedParamsAction
import com.intellij.kubernetes.debug.getContainersExceptEphemeral
import com.intellij.kubernetes.debug.getSelectedPodAndContainer
import com.intellij.kubernetes.debug.isEphemeral
import com.intellij.kubernetes.debug.isKubectlDebugSupportEnabled
import com.intellij.kubernetes.debug.toNormal
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.getBackendApiModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1Pod

private val LOG = logger<KubernetesRecentEphemeralDebugsActionGroup>()

class KubernetesRecentEphemeralDebugsActionGroup : DefaultActionGroup(), DumbAware {

  // Background updates let `update` and `getChildren` read the service and selection off the UI
  // thread.
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    if (!isKubectlDebugSupportEnabled()) {
      // With the feature off, the group is both hidden and disabled.
      e.presentation.setEnabledAndVisible(false)
    }
    else {
      // Only visibility is changed here; the enabled state is left as it is.
      e.presentation.setVisible(isVisible(e))
    }
  }

  private fun isVisible(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    e.getBackendApiModel() ?: return false
    val (selectedPod, selectedContainer) = e.getSelectedPodAndContainer()
    selectedPod ?: return false
    // An ephemeral container cannot be a debug target, so the group is hidden for it.
    if (selectedContainer?.isEphemeral() == true) return false
    val targetContainers = calculateTargetContainers(selectedContainer, selectedPod)
    if (targetContainers.isEmpty()) return false
    val debugParametersTemplates =
      KubernetesRecentDebugsParametersService.getInstance(project).getTemplates()
    // Hidden when there are no templates, so no empty submenu appears.
    return debugParametersTemplates.isNotEmpty()
  }

  @RequiresBackgroundThread
  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e == null) return emptyArray()
    val project = e.project ?: return emptyArray()
    val apiModel = e.getBackendApiModel() ?: return emptyArray()
    val (selectedPod, selectedContainer) = e.getSelectedPodAndContainer()
    selectedPod ?: return emptyArray()
    val targetContainers = calculateTargetContainers(selectedContainer, selectedPod)
    if (targetContainers.isEmpty()) return emptyArray()
    // The pod name is needed to build the commands; without it the menu is left empty and the pod
    // is logged at debug level.
    val podName = selectedPod.metadata?.name ?: run {
      logger<KubernetesRecentEphemeralDebugsActionGroup>().debug("Pod name is not presented (label 1). pod: $selectedPod")
      return emptyArray()
    }
    // A pod with no namespace in its metadata is treated as being in "default".
    val podNamespace = selectedPod.metadata?.namespace ?: "default"
    val debugParametersTemplates = KubernetesRecentDebugsParametersService.getInstance(project).getTemplates()
    // One target: `toNormal` binds each template to namespace, pod and that container. Several
    // targets: each template becomes a nested group carrying the template fields and every target
    // name.
    val actions = if (targetContainers.size == 1) {
      val targetName = targetContainers.first().name
      debugParametersTemplates.map { template ->
        KubectlDebugWithSpecifiedParamsAction(apiModel, template.toNormal(podNamespace, podName, targetName), template.name)
      }
    }
    else {
      val targetsNames = targetContainers.map { it.name }
      debugParametersTemplates.map { template ->
        KubectlDebugMultipleTargetsActionGroup(podNamespace, podName, targetsNames,
                                               template.image, template.optionalParameters, template.executable, template.name)
      }
    }
    // With no templates, even the separator and settings entry are omitted.
    if (actions.isEmpty()) return emptyArray()
    val separatorRecents = Separator.create(KubernetesBundle.message("separator.Kubernetes.EphemeralContainers.recents.name"))
    val gotoSettingsAction = ActionManager.getInstance().getAction("Kubernetes.EphemeralContainers.open.recent.debugs.settings")

    @Suppress("UNCHECKED_CAST")
    return (listOf(separatorRecents) + actions + listOf(gotoSettingsAction)).toList().toTypedArray() as Array<AnAction>
  }

  private fun calculateTargetContainers(selectedContainer: KubernetesContainerObject?,
                                        selectedPod: V1Pod): List<V1Container> {
    // With only a pod selected, every non-ephemeral container of that pod is a target.
    if (selectedContainer == null) return selectedPod.getContainersExceptEphemeral()
    if (selectedContainer.isEphemeral()) return emptyList()
    val containerSpec = selectedContainer.containerSpec
    // A selected regular container targets only itself; a missing spec yields no targets, which
    // hides the group.
    return if (containerSpec != null) listOf(containerSpec)
    else {
      LOG.debug("`null` from `containerSpec` for non-ephemeral KubernetesContainerObject: $selectedContainer")
      emptyList()
    }
  }
}
