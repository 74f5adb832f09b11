/*
 * Keeps the project's kube contexts read from kubeconfig files, the selected context and one
 * cached API model per context, and publishes them as flows. refreshConfiguration reads every URL
 * from getKubeConfigFilesUrls on the IO dispatcher, replaces the context list and kubeconfig
 * state, disposes models of contexts that vanished, clears a vanished selection and emits a
 * "contexts" event. initIfNecessary runs the first refresh only once. findModel creates models
 * lazily, only for configured contexts, as Disposer children of this provider.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.api.config.contexts
import com.intellij.kubernetes.api.config.parseKubeConfig
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.api.settings.allApiSettings
import com.intellij.kubernetes.splitApi.KubernetesClientContextState
import com.intellij.kubernetes.splitApi.SerializedApiEvent
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The back end's view of the clusters: the contexts of every kubeconfig file in use (the default
 * ones, those added in the settings), the selected context and one API model per context asked for.
 */
@Service(Service.Level.PROJECT)
class KubernetesApiProvider(override val project: Project, private val cs: CoroutineScope) : KubernetesApiProviderInterface, Disposable {
  private val contexts = MutableStateFlow<List<Context>>(emptyList())
  private val selected = MutableStateFlow<Context?>(null)
  private val refreshing = MutableStateFlow(false)
  private val kubeconfigState = MutableStateFlow(KubernetesApiProviderInterface.KubeconfigState(null))
  /**
   * replay = 1 hands a late subscriber the last contexts event; the extra buffer of 16 lets emit
   * go on without suspending while collectors lag.
   */
  private val events = MutableSharedFlow<SerializedApiEvent>(replay = 1, extraBufferCapacity = 16)
  private val models = ConcurrentHashMap<Context, KubernetesApiModel>()
  /**
   * Read together with initMutex: concurrent first callers wait on the lock until the first
   * refresh has ended, so all of them return a filled state.
   */
  @Volatile
  private var initialized = false
  private val initMutex = Mutex()

  /** The kubeconfig files in use as URLs: the default ones first, then those of the settings. */
  fun getKubeConfigFilesUrls(): List<String> =
    (KubeConfigPathProvider.service.defaultPaths.map { it.toUri().toString() } +
     allApiSettings(project).flatMap { it.state.configPaths }.map(::toUrl)).distinct()

  /** Reads the kubeconfig files again; models of contexts that are gone are dropped. */
  override suspend fun refreshConfiguration() {
    refreshing.value = true
    try {
      val errors = mutableListOf<String>()
      val urls = getKubeConfigFilesUrls()
      val read = withContext(Dispatchers.IO) {
        urls.flatMap { url ->
          try {
            val path = Path.of(URI(url))
            // A missing file, such as an absent ~/.kube/config, adds no contexts and no error.
            if (!Files.isRegularFile(path)) return@flatMap emptyList()
            parseKubeConfig(Files.readString(path), url).contexts
          }
          catch (e: Exception) {
            // One unreadable file does not stop the rest; with two URLs and one bad YAML, the good
            // file's contexts stay and the error reads "url: message".
            errors += "$url: ${e.message}"
            emptyList()
          }
        }
      }
      contexts.value = read
      kubeconfigState.value = KubernetesApiProviderInterface.KubeconfigState(urls, errors.takeIf { it.isNotEmpty() }?.joinToString("\n"))
      // Context is a data class, so a context whose namespace or cluster changed in the file no
      // longer equals the old one; its model is disposed and a new one is made on the next
      // request.
      for (gone in models.keys - read.toSet()) models.remove(gone)?.let(Disposer::dispose)
      if (selected.value != null && selected.value !in read) selected.value = null
      events.emit(SerializedApiEvent("contexts", read))
    }
    finally {
      // Runs even when reading throws or the coroutine is cancelled, so isRefreshingFlow never
      // stays true.
      refreshing.value = false
    }
  }

  fun refreshConfigurationAsync(): Job = cs.launch { refreshConfiguration() }

  /** Reads the kubeconfig files the first time it is called. */
  suspend fun initIfNecessary(): KubernetesApiProviderInterface.KubeconfigState {
    initMutex.withLock {
      if (!initialized) {
        initialized = true
        refreshConfiguration()
      }
    }
    return kubeconfigState.value
  }

  /**
   * Emits a new state whenever either the context list or the selection changes.
   */
  fun getProviderState(): Flow<KubernetesClientContextState> = combine(contexts, selected) { all, current -> KubernetesClientContextState(all, current) }

  fun isRefreshingFlow(): Flow<Boolean> = refreshing

  fun subscribeToApiContextChanges(): Flow<SerializedApiEvent> = events

  fun getKubeconfigFilesStateFlow(): Flow<KubernetesApiProviderInterface.KubeconfigState> = kubeconfigState

  /**
   * Collectors see only set contexts; clearing the selection emits nothing.
   */
  fun getSelectedContext(): Flow<Context> = selected.filterNotNull()

  override fun getConfiguredContexts(): List<Context> = contexts.value

  override fun setContextToSettings(context: Context?) {
    selected.value = context
  }

  /** The model of a configured context, made on first request; null for an unknown context. */
  fun findModel(context: Context): KubernetesApiModel? {
    // Checked first so no model is ever made for a context absent from the configuration.
    if (context !in contexts.value) return null
    // computeIfAbsent keeps a single model per context under concurrent calls; registering it
    // under this provider disposes it with the provider.
    return models.computeIfAbsent(context) { KubernetesApiModel(project, it).also { model -> Disposer.register(this, model) } }
  }

  override suspend fun findModelForEditor(): KubernetesApiModelInterface? = selected.value?.let(::findModel)

  /** A context taken out of the configuration. */
  class RemovedContext(val currentContextObject: Context)

  /** Forgets the configured ones of the contexts and drops their models; gives those removed. */
  fun removeContexts(toRemove: List<Context>): List<RemovedContext> {
    val removed = toRemove.filter { it in contexts.value }
    contexts.value = contexts.value - removed.toSet()
    if (selected.value in removed) selected.value = null
    // The model is taken out of the map before disposal, so a later findModel for a re-added
    // context builds a new one.
    removed.forEach { context -> models.remove(context)?.let(Disposer::dispose) }
    return removed.map(::RemovedContext)
  }

  override fun dispose() {
    // Only forgets the map; the models themselves are disposed as Disposer children of this
    // provider.
    models.clear()
  }

  private fun toUrl(pathOrUrl: String): String =
    if (pathOrUrl.contains("://") || pathOrUrl.startsWith("file:")) pathOrUrl else Path.of(pathOrUrl).toUri().toString()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesApiProvider = project.service()

    suspend fun getInstanceAsync(project: Project): KubernetesApiProvider = project.serviceAsync()
  }
}
