/*
 * Registers KubernetesFloatingToolbarRemoteApi with the RPC backend, with a block that builds a
 * KubernetesFloatingToolbarRemoteApiImpl to serve the calls.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.platform.rpc.backend.RemoteApiProvider

import fleet.rpc.remoteApiDescriptor

internal class KubernetesFloatingToolbarRemoteApiProvider : RemoteApiProvider {
  override fun RemoteApiProvider.Sink.remoteApis() {
    remoteApi(remoteApiDescriptor<KubernetesFloatingToolbarRemoteApi>()) {
      KubernetesFloatingToolbarRemoteApiImpl()
    }
  }
}
