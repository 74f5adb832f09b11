/*
 * Loads a namespace's pods from the API model, narrows them with the caller-supplied filter,
 * collects every container of the remaining pods, and opens their logs on the EDT. Loading and
 * filtering run in the caller's coroutine context, and only the log opening switches to
 * Dispatchers.EDT.
 */
package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.view.nodes.workloads.getPodContainers
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.fileLogger
import io.kubernetes.client.openapi.models.V1Pod
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val LOG = fileLogger()

suspend fun CoroutineScope.openPodsLogs(
  apiModel: KubernetesApiModelInterface,
  namespace: String = apiModel.namespace,
  podFilter: suspend (List<V1Pod>) -> List<V1Pod>
) {
  // Any failure while loading pods or containers is logged, so nothing is opened;
  // cancellation propagates.
  runCatching {
    val podWatcher = apiModel.getResource(KubernetesEntity.Pod, namespace)
    val pods = podWatcher.getValueOrEmptyList()
    val filtered = podFilter(pods)
    val containers = filtered.flatMap { pod ->
      getPodContainers(apiModel.currentContextObject, pod)
    }
    // If no pod matched or the matched pods have no containers, nothing is opened and no thread
    // switch happens.
    if (containers.isNotEmpty()) {
      withContext(Dispatchers.EDT) {
        openContainerLogs(apiModel, containers)
      }
    }
  }.onFailure { e ->
    if (e is CancellationException) throw e
    LOG.warn("Failed to open pod logs", e)
  }
}
