/*
 * Handles the front end's request to start kubeconfig watching for a project by obtaining its
 * KubeConfigWatcher. An unknown project id is ignored.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.kubernetes.model.KubeConfigWatcher
import com.intellij.kubernetes.splitApi.RemoteConfigWatcherApi
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull

class RemoteConfigWatcherImpl : RemoteConfigWatcherApi {
  override suspend fun initialise(projectId: ProjectId) {
    val project = projectId.findProjectOrNull() ?: return
    KubeConfigWatcher.getInstanceAsync(project)
  }
}
