/*
 * Serves the backend end of the Kubernetes API provider RPC interface by handing each call to the
 * project's KubernetesApiProvider. Every method first resolves the ProjectId to a project, then
 * fetches that project's provider with getInstanceAsync, then returns the provider's own result.
 * When no project matches the id, the call falls back to an empty flow or list, a failure
 * KubeconfigState, or nothing at all. The class keeps no state of its own.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.splitApi.KubernetesApiProviderRpc
import com.intellij.kubernetes.splitApi.KubernetesClientContextState
import com.intellij.kubernetes.splitApi.SerializedApiEvent
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.intellij.ultimate.PluginVerifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class BackendKubernetesApiProviderRpcService : KubernetesApiProviderRpc {
  /**
   * Yields no values when the project is unknown, so a caller cannot tell a missing project from a
   * provider that has not emitted yet.
   */
  override suspend fun getProviderState(projectId: ProjectId): Flow<KubernetesClientContextState> {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.getProviderState()
    } ?: emptyFlow()
  }

  override suspend fun getIsRefreshing(projectId: ProjectId): Flow<Boolean> {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.isRefreshingFlow()
    } ?: emptyFlow()
  }

  override suspend fun kubeConfigFilesUrls(projectId: ProjectId): List<String> {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.getKubeConfigFilesUrls()
    } ?: emptyList()
  }

  override suspend fun contextChangesFlow(projectId: ProjectId): Flow<SerializedApiEvent> {
    // Runs before the project lookup, so the plugin check happens even when the id matches no
    // project.
    PluginVerifier.verifyUltimatePlugin()
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.subscribeToApiContextChanges()
    } ?: emptyFlow()
  }

  override suspend fun configStateFlow(projectId: ProjectId): Flow<KubernetesApiProviderInterface.KubeconfigState> {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.getKubeconfigFilesStateFlow()
    } ?: emptyFlow()
  }

  override suspend fun getSelectedContext(projectId: ProjectId): Flow<Context> {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.getSelectedContext()
    } ?: emptyFlow()
  }

  /**
   * An unknown project makes this a silent no-op, and a null context is passed to the provider
   * unchanged.
   */
  override suspend fun setContextToSettings(projectId: ProjectId, context: Context?) {
    projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.setContextToSettings(context)
    }
  }

  /**
   * For an unknown project this returns a state with a null first argument and a text message,
   * instead of throwing.
   */
  override suspend fun initIfNecessary(projectId: ProjectId): KubernetesApiProviderInterface.KubeconfigState {
    return projectId.findProjectOrNull()?.let {
      val apiProvider = KubernetesApiProvider.getInstanceAsync(it)
      apiProvider.initIfNecessary()
    } ?: KubernetesApiProviderInterface.KubeconfigState(null, "failed to find project on backend")
  }

  override suspend fun removeContexts(projectId: ProjectId, contexts: List<Context>) : List<Context> {
    // The elvis return exits the whole method with an empty list when the project is not found.
    val kubernetesApiProvider: KubernetesApiProvider = projectId.findProjectOrNull()?.let {
      KubernetesApiProvider.getInstanceAsync(it)
    } ?: return emptyList()
    // Each element the provider returns is reduced to its currentContextObject before being sent
    // back.
    return kubernetesApiProvider.removeContexts(contexts).map {
      it.currentContextObject
    }
  }
}
