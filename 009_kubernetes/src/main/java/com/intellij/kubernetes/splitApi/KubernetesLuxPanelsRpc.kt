package com.intellij.kubernetes.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.platform.project.ProjectId
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

/**
 * Panels the back end renders and hands to the front end: a container's log console and a shell in
 * it. Each lives until the front end disposes its id (or the context's API model goes).
 */
@Rpc
interface KubernetesLuxPanelsRpc : RemoteApi<Unit> {
  /** The log console of [container] (of [selectedKubernetesResource] when given); null for a closed project. */
  suspend fun renderConsoleFor(projectId: ProjectId, context: Context, selectedKubernetesResource: SelectedKubernetesResource?,
                               container: KubernetesContainerObject): ComponentDirectTransferId?

  /** A shell in [container]; null for a closed project. */
  suspend fun renderShellFor(projectId: ProjectId, context: Context, container: KubernetesContainerObject): ComponentDirectTransferId?

  /** Releases a panel handed over before; an unknown id does nothing. */
  suspend fun dispose(projectId: ProjectId, id: ComponentDirectTransferId)
}
