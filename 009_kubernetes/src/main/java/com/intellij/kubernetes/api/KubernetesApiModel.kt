package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.KubernetesContextLog
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.kubernetes.client.common.KubernetesObject
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * The back end's model of one kube context: the objects read from its cluster, kubectl runs
 * against it and an HTTP client for its API (reached through `kubectl proxy` on 127.0.0.1).
 */
class KubernetesApiModel(
  override val project: Project,
  override val currentContextObject: Context,
) : KubernetesApiModelInterface, Disposable {

  /** HTTP/1.1: kubectl proxy takes an h2c upgrade request for a connection upgrade and refuses the answer. */
  private val ktorClientLazy = lazy { HttpClient(Java) { engine { protocolVersion = java.net.http.HttpClient.Version.HTTP_1_1 } } }

  override val currentContext: String get() = currentContextObject.name

  override val namespace: String get() = currentContextObject.namespace ?: "default"

  /** The client for requests to the cluster API through the kubectl proxy. */
  val ktorClient: HttpClient by ktorClientLazy

  /** Keeps the newest lines when nobody reads them. */
  override val logsToProcessPatterns: Channel<KubernetesContextLog> = Channel(1000, BufferOverflow.DROP_OLDEST)

  private val watchers = ConcurrentHashMap<KubernetesEntity<*, *>, KubernetesStateFlowWatcher<*>>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : KubernetesObject> getResource(entity: KubernetesEntity<T, *>): KubernetesStateFlowWatcher<T> =
    watchers.computeIfAbsent(entity) { KubernetesStateFlowWatcher<T>() } as KubernetesStateFlowWatcher<T>

  override suspend fun downloadOpenApi(path: Path): Int =
    kubectl(listOf("get", "--raw", "/openapi/v2"), path)

  override suspend fun downloadCustomResourceDefinitions(path: Path): Int =
    kubectl(listOf("get", "customresourcedefinitions", "-o", "yaml"), path)

  /** The kubeconfig file and context kubectl is run against. */
  private val contextArguments: List<String>
    get() = listOfNotNull(currentContextObject.kubeConfigFile?.let { "--kubeconfig=${it.path}" }, "--context", currentContext)

  private suspend fun kubectl(args: List<String>, output: Path): Int =
    KubectlExecutor.getInstance(project).execute(contextArguments + args, output = output).exitCode

  @Volatile
  private var proxy: Pair<Process, Int>? = null

  /**
   * The port of this context's `kubectl proxy` on 127.0.0.1, started on first call (it prints
   * "Starting to serve on 127.0.0.1:PORT").
   */
  suspend fun ensureProxyPort(): Int = proxyMutex.withLock {
    proxy?.takeIf { it.first.isAlive }?.let { return it.second }
    runInterruptible(Dispatchers.IO) {
      val process = ProcessBuilder(listOf(defaultKubectlPath()) + contextArguments + listOf("proxy", "--port=0")).redirectErrorStream(true).start()
      val line = process.inputStream.bufferedReader().readLine()
      val port = line?.substringAfterLast(':')?.trim()?.toIntOrNull()
      if (port == null) {
        process.destroy()
        throw java.io.IOException("kubectl proxy did not start: $line")
      }
      proxy = process to port
      port
    }
  }

  private val proxyMutex = Mutex()

  override fun dispose() {
    proxy?.first?.destroy()
    logsToProcessPatterns.close()
    if (ktorClientLazy.isInitialized()) ktorClient.close()
  }


  override fun toString(): String = "KubernetesApiModel($currentContext)"
}
