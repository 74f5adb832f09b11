/*
 * Serves front-end requests for console and shell panels. It renders Swing components on the
 * backend and hands them over as transfer ids. A project-level service stores each component's
 * disposable under a key taken from its id, so a later dispose call can find and release it. Each
 * component's lifetime is a child of the context's API model, so the component is also released
 * with the model. That disposal removes the stored entry. Storage and disposal run on the EDT.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.ide.rpc.setupTransfer
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.splitApi.KubernetesLuxPanelsRpc
import com.intellij.kubernetes.splitApi.getBackendApiModel
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.ui.actions.SelectedKubernetesResource
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class KubernetesLuxPanelsRpcImpl : KubernetesLuxPanelsRpc {

  @Service(Service.Level.PROJECT)
  private class LuxedComponentDisposerService {

    /**
     * Maps a transfer key (the serialized id, or the component for a local-only id) to the
     * disposable that releases that component.
     */
    private val storedLuxedDisposables = ConcurrentHashMap<Any, Disposable>()

    @RequiresEdt
    fun setupTransferDisposableComponent(component: JComponent, disposable: Disposable): ComponentDirectTransferId {
      val id = setupTransfer(component, disposable)
      val key = id.serializedValue ?: id.localValue?.component!!

      // When the lifetime ends by any route, the map entry is dropped too, so it never holds
      // already-disposed components.
      Disposer.register(disposable) {
        storedLuxedDisposables.remove(key)
      }

      storedLuxedDisposables[key] = disposable

      return id
    }

    @RequiresEdt
    fun dispose(id: ComponentDirectTransferId) {
      // An id with neither value has no entry. Because the entry is removed before disposal, a
      // repeated call finds nothing and does nothing.
      val key = id.serializedValue ?: id.localValue?.component ?: return

      storedLuxedDisposables.remove(key)?.let {
        Disposer.dispose(it)
      }
    }
  }

  private fun Project.luxedStorage() = service<LuxedComponentDisposerService>()

  /** Hands a rendered component to the front end; it is released with [lifetime] or by [dispose]. */
  @RequiresEdt
  internal fun transferComponent(project: Project, component: JComponent, lifetime: Disposable): ComponentDirectTransferId =
    project.luxedStorage().setupTransferDisposableComponent(component, lifetime)

  override suspend fun dispose(projectId: ProjectId, id: ComponentDirectTransferId) {
    val project = projectId.findProjectOrNull() ?: return
    withContext(Dispatchers.EDT) {
      project.luxedStorage().dispose(id)
    }
  }

  override suspend fun renderConsoleFor(projectId: ProjectId, context: Context, selectedKubernetesResource: SelectedKubernetesResource?, container: KubernetesContainerObject): ComponentDirectTransferId? {
    val project = projectId.findProjectOrNull() ?: return null
    val apiModel = getBackendApiModel(project, context)
    // This requires a model to exist for the context. Parenting the lifetime to it ties the
    // panel's release to the model's disposal.
    val luxedComponentLifetime = Disposer.newDisposable(apiModel!!)

    return withContext(Dispatchers.EDT) {
      renderConsoleInEdt(luxedComponentLifetime, project, apiModel, this@KubernetesLuxPanelsRpcImpl, selectedKubernetesResource, container)
    }
  }

  override suspend fun renderShellFor(projectId: ProjectId, context: Context, container: KubernetesContainerObject): ComponentDirectTransferId? {
    val project = projectId.findProjectOrNull() ?: return null
    val apiModel = getBackendApiModel(project, context)
    val luxedComponentLifetime = Disposer.newDisposable(apiModel!!)

    return withContext(Dispatchers.EDT) {
      renderShellInEdt(luxedComponentLifetime, project, apiModel, this@KubernetesLuxPanelsRpcImpl, container)
    }
  }
}
