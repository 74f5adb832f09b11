/*
 * Registers the Kubernetes backend remote APIs with the platform RPC layer. It binds each
 * interface's descriptor to a lambda that builds its backend implementation: the API provider, the
 * config watcher, the actions and the panel rendering service.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.kubernetes.splitApi.KubernetesActionsRpc
import com.intellij.kubernetes.splitApi.KubernetesApiProviderRpc
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.RemoteConfigWatcherApi
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.remoteApiDescriptor

internal class KubernetesBackendRegistry : RemoteApiProvider {
  override fun RemoteApiProvider.Sink.remoteApis() {
    remoteApi(remoteApiDescriptor<KubernetesApiProviderRpc>()) { BackendKubernetesApiProviderRpcService() }
    remoteApi(remoteApiDescriptor<RemoteConfigWatcherApi>()) { RemoteConfigWatcherImpl() }
    remoteApi(remoteApiDescriptor<KubernetesActionsRpc>()) { BackendKubernetesActionsRpcService() }
    remoteApi(remoteApiDescriptor<KubernetesLuxPanelsRpc>()) { KubernetesLuxPanelsRpcImpl() }
  }
}
