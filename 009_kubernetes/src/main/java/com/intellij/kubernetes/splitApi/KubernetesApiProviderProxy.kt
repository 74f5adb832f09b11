/*
 * A project service that delegates every call to the same project's KubernetesApiProvider.
 * getInstanceAsync returns it typed as the provider interface.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * The editor's way to the cluster API: forwards to the project's back-end provider, which runs in
 * this process.
 */
@Service(Service.Level.PROJECT)
class KubernetesApiProviderProxy(override val project: Project) : KubernetesApiProviderInterface {
  /**
   * This is a getter, so the back-end provider is looked up again on each call rather than cached.
   */
  private val backend: KubernetesApiProviderInterface get() = KubernetesApiProvider.getInstance(project)

  override suspend fun findModelForEditor(): KubernetesApiModelInterface? = backend.findModelForEditor()

  override suspend fun refreshConfiguration() {
    backend.refreshConfiguration()
  }

  companion object {
    suspend fun getInstanceAsync(project: Project): KubernetesApiProviderInterface = project.service<KubernetesApiProviderProxy>()
  }
}
