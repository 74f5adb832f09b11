package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor

/** Actions the front end asks the back end to carry out. */
@Rpc
interface KubernetesActionsRpc : RemoteApi<Unit> {
  /** Shows the project's settings on the given Kubernetes page once the UI is free. */
  suspend fun scheduleShowSettings(projectId: ProjectId, configurableId: KubernetesSettingsConfigurableId)
}

/** The back end's actions API, made by the implementation the back end registers for it. */
suspend fun actionsRpc(): KubernetesActionsRpc =
  RemoteApiProvider.collect().getValue(remoteApiDescriptor<KubernetesActionsRpc>())() as KubernetesActionsRpc
