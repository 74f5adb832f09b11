package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Watches the project's kubeconfig files (the default ones, those of the settings, those the
 * contexts come from): when one is created, changed or deleted, the API provider reads the
 * configuration again. Off when the settings turn watching off.
 */
@Service(Service.Level.PROJECT)
class KubeConfigWatcher(private val project: Project, private val cs: CoroutineScope) : Disposable {
  private val watchService: WatchService = FileSystems.getDefault().newWatchService()
  private val keys = ConcurrentHashMap<WatchKey, Path>()
  @Volatile
  private var files: Set<Path> = emptySet()
  private var job: Job? = null

  /** The kubeconfig files watched now. */
  val watchedFiles: Set<Path> get() = files

  init {
    if (isEnabled()) start()
  }

  /** Registers the folders of the current kubeconfig paths and starts listening. */
  @Synchronized
  fun start() {
    updateWatchedPaths()
    if (job != null) return
    job = cs.launch(Dispatchers.IO) {
      try {
        watchService.runWatch(keys) { path ->
          if (path.toAbsolutePath().normalize() in files) {
            val provider = KubernetesApiProvider.getInstance(project)
            provider.refreshConfiguration()
            updateWatchedPaths()
          }
        }
      }
      catch (_: ClosedWatchServiceException) {
      }
    }
  }

  /** Watches the folders of the kubeconfig paths the provider uses now. */
  @Synchronized
  fun updateWatchedPaths() {
    val paths = getKubeConfigPathsForProvider(KubernetesApiProvider.getInstance(project)).map { it.toAbsolutePath().normalize() }.toSet()
    files = paths
    val watchedDirs = keys.values.toSet()
    for (dir in paths.mapNotNull { it.parent }.distinct()) {
      if (dir in watchedDirs || !Files.isDirectory(dir)) continue
      val key = dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE)
      keys[key] = dir
    }
  }

  override fun dispose() {
    watchService.close()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubeConfigWatcher = project.service()

    suspend fun getInstanceAsync(project: Project): KubeConfigWatcher = project.serviceAsync()
  }
}
