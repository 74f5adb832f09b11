package com.intellij.kubernetes.inlays

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesResourceWatcher
import com.intellij.kubernetes.logs.KubernetesContextLogsManager
import com.intellij.kubernetes.logs.openLogsInEditor
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import io.kubernetes.client.common.KubernetesObject

/** The objects as last read; none when there is no watcher. */
internal suspend fun <T : KubernetesObject> KubernetesResourceWatcher<T>?.getValueOrEmptyList(): List<T> = this?.getValue().orEmpty()

/** Opens one logs tab for the containers an inlay names (the open tab of the same containers, if any). */
internal fun openContainerLogs(apiModel: KubernetesApiModelInterface, containers: List<KubernetesContainerObject>): KubernetesContextLogsManager? =
  openLogsInEditor(apiModel, containers, selectedComponent = containers)
