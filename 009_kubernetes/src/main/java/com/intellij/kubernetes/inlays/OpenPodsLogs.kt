package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.openapi.application.EDT
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.openPodsLogs(
  apiModel: KubernetesApiModelInterface,
  namespace: String = apiModel.namespace,
  podFilter: suspend (List<V1Pod>) -> List<V1Pod>
) {
  // Any failure while loading pods or containers is swallowed by runCatching, so nothing is opened
  // and no exception propagates.
  runCatching {
    val podWatcher = apiModel.getResource(KubernetesEntity.Pod, namespace)
    val pods = podWatcher.getValueOrEmptyList()
    val filtered = podFilter(pods)
    val containers = filtered.flatMap { pod ->
      getPodContainers(apiModel.currentContextObject, pod)
    }
    // The log view is opened only when at least one container was found.
    if (containers.isNotEmpty()) {
      // Opening the logs is switched to the EDT.
      withContext(Dispatchers.EDT) {
        openContainerLogs(apiModel, containers)
      }
    }
  }
}
