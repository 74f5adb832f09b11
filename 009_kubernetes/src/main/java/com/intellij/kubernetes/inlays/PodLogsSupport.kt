package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesResourceWatcher
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.logs.openLogsInEditor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Pod
import org.jetbrains.yaml.psi.YAMLMapping

/** The objects as last read; none when there is no watcher. */
internal suspend fun <T : KubernetesObject> KubernetesResourceWatcher<T>?.getValueOrEmptyList(): List<T> = this?.getValue().orEmpty()

/** Opens one logs tab for the containers an inlay names (the open tab of the same containers, if any). */
internal fun openContainerLogs(apiModel: KubernetesApiModelInterface, containers: List<KubernetesContainerObject>): KubernetesContextLogsManager? =
  openLogsInEditor(apiModel, containers, selectedComponent = containers)

/** The namespace a resource's metadata names, else [defaultNamespace]. */
internal fun namespaceOf(resource: YAMLMapping, defaultNamespace: String): String =
  (resource.getKeyValueByKey("metadata")?.value as? YAMLMapping)?.getKeyValueByKey("namespace")?.valueText ?: defaultNamespace

/**
 * The pods of a workload resource among [pods]: a Pod itself, a Job's pods, else those its
 * selector's matchLabels select; in its namespace, [defaultNamespace] when it names none.
 */
internal fun podsOf(resource: YAMLMapping, pods: List<V1Pod>, defaultNamespace: String): List<V1Pod> {
  val metadata = resource.getKeyValueByKey("metadata")?.value as? YAMLMapping
  val name = metadata?.getKeyValueByKey("name")?.valueText ?: return emptyList()
  val namespace = namespaceOf(resource, defaultNamespace)
  return when (resource.getKeyValueByKey("kind")?.valueText) {
    "Pod" -> findPodList(pods, name, namespace)
    "Job" -> filterJobPods(pods, namespace, name)
    else -> {
      val selector = (resource.getKeyValueByKey("spec")?.value as? YAMLMapping)?.getKeyValueByKey("selector")?.value as? YAMLMapping
      val matchLabels = selector?.getKeyValueByKey("matchLabels")?.value as? YAMLMapping ?: return emptyList()
      pods.filter { pod ->
        (pod.metadata?.namespace ?: "default") == namespace && matchLabels.keyValues.all { pod.metadata?.labels?.get(it.keyText) == it.valueText }
      }
    }
  }
}
