package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.openapi.project.Project
import com.intellij.platform.project.ProjectId
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import kotlinx.coroutines.flow.Flow

/** The contexts the back end knows and the one selected. */
data class KubernetesClientContextState(val contexts: List<Context>, val selected: Context?)

/** A change of the back end's contexts, as sent to the front end. */
data class SerializedApiEvent(val kind: String, val contexts: List<Context>)

/** The back end's Kubernetes API provider, as the front end reaches it. */
@Rpc
interface KubernetesApiProviderRpc : RemoteApi<Unit> {
  suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState>
  suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean>
  suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String>
  suspend fun contextChangesFlow(projectId: ProjectId): Flow<SerializedApiEvent>
  suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState>
  suspend fun getSelectedContext(projectId: ProjectId): Flow<Context>
  suspend fun setContextToSettings(projectId: ProjectId, context: Context?)
  suspend fun initIfNecessary(projectId: ProjectId): KubernetesApiProviderInterface.KubeconfigState
  suspend fun removeContexts(projectId: ProjectId, contexts: List<Context>): List<Context>
}

/** Starts the back end's kubeconfig watcher for a project. */
@Rpc
interface RemoteConfigWatcherApi : RemoteApi<Unit> {
  suspend fun initialise(projectId: ProjectId)
}

/** The back end's API model of a context, or null when the context has none. */
fun getBackendApiModel(project: Project, context: Context): KubernetesApiModel? =
  KubernetesApiProvider.getInstance(project).findModel(context)
