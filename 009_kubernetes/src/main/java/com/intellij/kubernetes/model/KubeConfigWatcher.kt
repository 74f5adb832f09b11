/*
 * Watches kubeconfig files and gathers the kubeconfig paths a provider uses. runWatch blocks on a
 * WatchService and maps each signalled key to its directory through the shared key map, which
 * callers must fill when they register. It hands the path of each create, modify or delete event
 * to a callback. The path set merges default paths, project API settings and configured contexts.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesApiProviderInterface
import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.allApiSettings
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import java.net.MalformedURLException
import java.net.URL
import java.nio.file.ClosedWatchServiceException
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.runInterruptible

internal val LOG = Logger.getInstance(KubeConfigWatcher::class.java)

internal fun isEnabled() = KubernetesApiGlobalSettings.getInstance().watchKubeConfig
private fun setEnabled(value: Boolean) {
  KubernetesApiGlobalSettings.getInstance().watchKubeConfig = value
}

@RequiresBackgroundThread
@Throws(ClosedWatchServiceException::class)
internal suspend fun WatchService.runWatch(
  keys: ConcurrentMap<WatchKey, Path>,
  onPath: suspend (Path) -> Unit,
) {
  while (true) {
    // runInterruptible lets cancelling the coroutine interrupt the blocking take(). A closed
    // service throws ClosedWatchServiceException, which ends the loop.
    val watchKey = runInterruptible { take() }
    val watchable = keys[watchKey]
    if (watchable == null) {
      LOG.warn("Watch key not found: ${watchKey}")
      continue
    }
    for (event in watchKey.pollEvents()) {
      val kind = event.kind()
      val e = when (kind) {
        StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE -> {
          @Suppress("UNCHECKED_CAST")
          val ev = event as WatchEvent<Path>
          // Event contexts are relative names, so they are resolved against the watched directory;
          // other kinds, such as overflow, are skipped.
          watchable.resolve(ev.context())
        }
        else -> continue
      }
      onPath(e)
    }
    // reset() returns false once the key is no longer valid, for example when its directory is
    // gone, so the key is removed from the map.
    watchKey.reset().let {
      if (!it) {
        keys.remove(watchKey)
      }
    }
  }
}

/** @see kubeConfigPaths */
fun getKubeConfigPathsForProvider(provider: KubernetesApiProviderInterface): Set<Path> {
  return provider.kubeConfigPaths
}

/** @see getKubeConfigPathsForProvider */
@Deprecated("Use getKubeConfigPathsForProvider instead")
val KubernetesApiProviderInterface.kubeConfigPaths: Set<Path>
  get() {
    val defaults = KubeConfigPathProvider.service.defaultPaths
    val fromOptions = allApiSettings(project).asSequence()
      .map { it.state }
      .flatMap { it.configPaths }
      .mapNotNull { it.toPath() }
    val fromContexts = getConfiguredContexts().asSequence()
      .map { it.kubeConfigUrl }
      .mapNotNull { it.toPath() }
    // LinkedHashSet removes duplicates and keeps first-seen order: defaults, then settings, then
    // contexts.
    return (defaults + fromOptions + fromContexts).toCollection(LinkedHashSet())
  }

private fun String.toPath(): Path? {
  return try {
    // A "file:" URL becomes a Path through its URI. A plain string such as /tmp/kc has no
    // protocol, so it falls back to Path.of. Any other failure is logged and yields null, which
    // mapNotNull drops.
    try {
      Path.of(URL(this).toURI())
    }
    catch (_: MalformedURLException) {
      LOG.info("Raw path stored instead of a URL: ${this}")
      Path.of(this)
    }
  }
  catch (e: Exception) {
    LOG.error(e)
    null
  }
}
