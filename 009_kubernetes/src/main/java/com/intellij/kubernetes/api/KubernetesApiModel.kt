package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.logs.KubernetesContextLog
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.google.gson.JsonParser
import com.intellij.kubernetes.logs.buildRestApiExecutionFlow
import com.intellij.openapi.diagnostic.logger
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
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

  private val watchers = ConcurrentHashMap<Pair<KubernetesEntity<*, *>, String>, KubernetesStateFlowWatcher<*>>()

  /** Reads the cluster for the watchers; ends with the model. */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /** The watcher of the entity's objects in the namespace, filled from the cluster once asked for. */
  @Suppress("UNCHECKED_CAST")
  override fun <T : KubernetesObject> getResource(entity: KubernetesEntity<T, *>, namespace: String): KubernetesStateFlowWatcher<T> =
    watchers.computeIfAbsent(entity to namespace) { KubernetesStateFlowWatcher<T>().also { scope.launch { watch(entity, namespace, it) } } } as KubernetesStateFlowWatcher<T>

  /**
   * Fills the watcher with the entity's objects in the namespace, read through the kubectl proxy,
   * then keeps them as the API's watch events change them until that stream ends. A cluster that
   * cannot be read gives no objects. When the read fails or the stream ends, the watcher is
   * dropped, so the next request reads the cluster again.
   */
  private suspend fun <T : KubernetesObject> watch(entity: KubernetesEntity<T, *>, namespace: String, watcher: KubernetesStateFlowWatcher<T>) {
    var url = ""
    val list = try {
      url = "http://127.0.0.1:${ensureProxyPort()}/api/v1/namespaces/$namespace/${entity.kind.lowercase()}s"
      val response = ktorClient.get(url)
      if (!response.status.isSuccess()) throw java.io.IOException("${response.status}: ${response.bodyAsText()}")
      JSON.deserialize<KubernetesListObject>(response.bodyAsText(), entity.listClass)
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      logger<KubernetesApiModel>().warn("Cannot read the ${entity}s of $currentContext", e)
      null
    }
    val objects = list?.items.orEmpty().map(entity.objectClass::cast).associateByTo(LinkedHashMap()) { it.metadata?.name }
    if (list == null) watchers.remove(entity to namespace, watcher)
    watcher.set(objects.values.toList())
    if (list == null) return
    val request = HttpRequestBuilder().apply {
      url(url)
      parameter("watch", "true")
      parameter("resourceVersion", list.metadata?.resourceVersion)
    }
    buildRestApiExecutionFlow(this, request).collect { line ->
      val event = runCatching { JsonParser.parseString(line).asJsonObject }.getOrNull() ?: return@collect
      val changed = runCatching { JSON.getGson().fromJson(event.get("object"), entity.objectClass) }.getOrNull() ?: return@collect
      when (event.get("type")?.takeIf { it.isJsonPrimitive }?.asString) {
        "ADDED", "MODIFIED" -> objects[changed.metadata?.name] = changed
        "DELETED" -> objects.remove(changed.metadata?.name)
        else -> return@collect
      }
      watcher.set(objects.values.toList())
    }
    watchers.remove(entity to namespace, watcher)
  }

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
    scope.cancel()
    proxy?.first?.destroy()
    logsToProcessPatterns.close()
    if (ktorClientLazy.isInitialized()) ktorClient.close()
  }


  override fun toString(): String = "KubernetesApiModel($currentContext)"
}
