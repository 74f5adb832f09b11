package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * The editor's way to the cluster API: forwards to the backend provider registered for the
 * project; with none registered there is no cluster model.
 */
@Service(Service.Level.PROJECT)
class KubernetesApiProviderProxy(override val project: Project) : KubernetesApiProviderInterface {
  @Volatile
  var backend: KubernetesApiProviderInterface? = null

  override suspend fun findModelForEditor(): KubernetesApiModelInterface? = backend?.findModelForEditor()

  override suspend fun refreshConfiguration() {
    backend?.refreshConfiguration()
  }

  companion object {
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface = project.service<KubernetesApiProviderProxy>()
  }
}
