/*
 * Supplies the inputs for a multi-target debug group that uses the busybox image: namespace, pod,
 * target container names, optional parameters and the shell executable. The first three are read
 * from the pod and container selected in the event. With no selected pod, namespace and pod are
 * null and the target list is empty.
 */
package com.intellij.kubernetes.debug

import com.intellij.kubernetes.api.getDefaultShellBinPath
import com.intellij.openapi.actionSystem.AnActionEvent

class KubectlDebugWithBusyboxMultipleTargetsActionGroup : KubectlDebugMultipleTargetsActionGroupBase() {

  override fun getNamespace(e: AnActionEvent): String? {
    val selectedPod = e.getSelectedPodAndContainer().first ?: return null
    // A pod whose metadata has no namespace falls back to "default".
    return selectedPod.metadata?.namespace ?: "default"
  }

  override fun getPod(e: AnActionEvent): String? {
    val selectedPod = e.getSelectedPodAndContainer().first ?: return null
    return selectedPod.metadata?.name
  }

  override fun getTargets(e: AnActionEvent): List<String> {
    val (selectedPod, selectedContainer) = e.getSelectedPodAndContainer()
    if (selectedPod == null) return emptyList()
    // A selected ephemeral container gives no targets. A selected regular container gives just its
    // own name.
    if (selectedContainer != null) return if (selectedContainer.isEphemeral()) emptyList() else listOf(selectedContainer.getName())

    // With only a pod selected, every non-ephemeral container of that pod becomes a target, by
    // name.
    return selectedPod
      .getContainersExceptEphemeral()
      .map { it.getName() }
  }

  override fun getImage(): String {
    return "busybox"
  }

  override fun getOptionalParameters(): String {
    return ""
  }

  override fun getExecutable(e: AnActionEvent): String {
    // Without a project the executable is an empty string, not the default shell path.
    val project = e.project ?: return ""
    return getDefaultShellBinPath(project)
  }
}
