package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.KubernetesContextLog
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject
import java.nio.file.Path
import kotlinx.coroutines.channels.SendChannel

/** Gives the API model of the cluster the editor works against, when one is configured. */
interface KubernetesApiProviderInterface {
  val project: Project

  suspend fun findModelForEditor(): KubernetesApiModelInterface?

  /** The contexts of every kubeconfig file in use. */
  fun getConfiguredContexts(): List<Context> = emptyList()

  /** Reads the kubeconfig files again. */
  suspend fun refreshConfiguration() {}

  /** Makes the context the project's current one; null clears it. */
  fun setContextToSettings(context: Context?) {}

  /** The kubeconfig files as last read: their URLs, or why they could not be read. */
  data class KubeconfigState(val fileUrls: List<String>?, val error: String? = null)
}

/** The objects of one kind a cluster holds, as last read. */
interface KubernetesResourceWatcher<T : KubernetesObject> {
  suspend fun getValue(): List<T>
}

/** What the editor asks of a cluster: its objects and its specs. */
interface KubernetesApiModelInterface {
  /** The name of the kube context the model reads. */
  val currentContext: String

  /** The kube context the model reads. */
  val currentContextObject: Context

  val project: Project

  /** The namespace the model shows. */
  val namespace: String

  /** Log lines read from the cluster go here to be matched against the highlighting patterns. */
  val logsToProcessPatterns: SendChannel<KubernetesContextLog>

  fun <T : KubernetesObject> getResource(entity: KubernetesEntity<T, *>, namespace: String = this.namespace): KubernetesResourceWatcher<T>?

  /** Writes the cluster's OpenAPI v2 spec to the path; the exit code of the download. */
  suspend fun downloadOpenApi(path: Path): Int

  /** Writes the cluster's CustomResourceDefinitions as YAML to the path; the exit code of the download. */
  suspend fun downloadCustomResourceDefinitions(path: Path): Int
}
