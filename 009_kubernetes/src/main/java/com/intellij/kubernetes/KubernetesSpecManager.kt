/*
 * Supplies a project with file paths to Kubernetes API and CRD schema files, copying them from the
 * plugin's classpath into a cache under the IDE system directory, or downloading them from the
 * current cluster or from user-configured URLs. Each of the three spec kinds is held as a lazily
 * started Deferred in a MutableStateFlow, and the public getters either await the current one or
 * replace it when a reload is forced. Loaders for the embedded copies share this object's monitor
 * with reloadEmbeddedSpecs, so checking the cache and copying into it happen under one lock. A VFS
 * listener watches the external CRD files found on the last CRD load and resets the model provider
 * when any of them changes.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.config.KubernetesIdeSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.EMBEDDED_CRD_SPECS
import com.intellij.kubernetes.model.EMBEDDED_SPEC_VERSIONS
import com.intellij.kubernetes.model.INTERNAL_SPECS
import com.intellij.kubernetes.splitApi.KubernetesApiProviderProxy
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.URLUtil
import com.intellij.util.io.createDirectories
import com.intellij.util.io.directoryStreamIfExists
import com.intellij.util.io.outputStream
import java.io.IOException
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.notExists
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Project-level service; it is the Disposable parent of the message bus connection below, so the
 * VFS subscription ends when the service is disposed, even though dispose itself does nothing.
 */
@Service(Service.Level.PROJECT)
internal class KubernetesSpecManager(private val project: Project, private val cs: CoroutineScope) : Disposable {
  /**
   * Cache root; api, crd/embedded, crd/external and internal live beneath it, and
   * loadSpecFromCluster adds one folder per kube context here.
   */
  private val specCachePath: Path = PathManager.getSystemDir()
    .resolve("kubernetes")
    .resolve("specs")
  private val apiCachePath: Path = specCachePath.resolve("api")
  private val crdCachePath: Path = specCachePath.resolve("crd")
  internal val crdCacheEmbeddedPath: Path = crdCachePath.resolve("embedded")
  private val crdCacheExternalPath: Path = crdCachePath.resolve("external")
  internal val internalCachePath: Path = specCachePath.resolve("internal")

  private val apiSpecResourceFolder: String = "com/intellij/kubernetes/schemas"
  private val crdSpecResourceFolder: String = "com/intellij/kubernetes/crd"
  private val internalSpecResourceFolder: String = "api-spec/common"

  /**
   * Each Deferred is created with CoroutineStart.LAZY, so no loader body runs during construction;
   * that is why findOrLoadCrdSpecs can use specModificationListener even though it is declared
   * after these fields.
   */
  private val apiSpecState: MutableStateFlow<Deferred<Path>> = MutableStateFlow(findOrLoadApiSpec())
  private val crdSpecState: MutableStateFlow<Deferred<List<Path>>> = MutableStateFlow(findOrLoadCrdSpecs())
  private val internalSpecState: MutableStateFlow<Deferred<List<Path>>> = MutableStateFlow(findOrLoadInternalSpecs())

  internal val specModificationListener: SpecModificationListener = SpecModificationListener(project)

  init {
    val connection = project.messageBus.connect(this)
    connection.subscribe(VirtualFileManager.VFS_CHANGES_BG, specModificationListener)
  }

  suspend fun getApiSpecFilePath(forceReload: Boolean = false): Path {
    return awaitOrReload(apiSpecState, forceReload, ::findOrLoadApiSpec)
  }

  suspend fun getCrdSpecFilePaths(forceReload: Boolean = false): List<Path> {
    return awaitOrReload(crdSpecState, forceReload, ::findOrLoadCrdSpecs)
  }

  suspend fun getInternalSpecFilePaths(forceReload: Boolean = false): List<Path> {
    return awaitOrReload(internalSpecState, forceReload, ::findOrLoadInternalSpecs)
  }

  /**
   * Returns the current result unless a reload is forced or the Deferred is cancelled; a Job
   * counts as cancelled also when it failed, so a load that threw is retried on the next call
   * instead of rethrowing forever. On reload the old Deferred is cancelled inside update, and the
   * value awaited afterwards is whatever the flow holds then, which may come from a concurrent
   * caller.
   */
  private suspend fun <T> awaitOrReload(stateFlow: MutableStateFlow<Deferred<T>>, forceReload: Boolean, updateFunc: () -> Deferred<T>): T {
    val deferred = stateFlow.value
    if (!forceReload && !deferred.isCancelled) {
      return deferred.await()
    }
    stateFlow.update {
      it.cancel()
      updateFunc()
    }
    return stateFlow.value.await()
  }

  /**
   * Tries the cluster first when the project opts in, and otherwise, or when that fails, uses an
   * embedded version. If no version is set, the last entry of EMBEDDED_SPEC_VERSIONS is taken; if
   * the set version is not embedded, DEFAULT_K8S_VERSION is used instead.
   */
  internal fun findOrLoadApiSpec(): Deferred<Path> = cs.async(start = CoroutineStart.LAZY) {
    val projectSettings = project.service<KubernetesProjectSettings>()
    if (projectSettings.state.getSpecFromCluster) {
      val clusterSpecFile = loadSpecFromCluster(KubernetesSpecType.API)
      if (clusterSpecFile != null) {
        return@async clusterSpecFile
      }
      logger<KubernetesSpecManager>().info("Failed to load API spec from cluster. Falling back to embedded specs")
    }

    val apiVersion = projectSettings.apiVersion ?: EMBEDDED_SPEC_VERSIONS.last()
    val currentApiVersion = if (apiVersion in EMBEDDED_SPEC_VERSIONS) apiVersion else DEFAULT_K8S_VERSION
    val embeddedSpecPath = apiCachePath.resolve("$currentApiVersion.json")
    // Same monitor as the @Synchronized reloadEmbeddedSpecs, so another loader cannot be halfway
    // through copying when this exists check runs; the lock is reentrant, so the nested call does
    // not block.
    synchronized(this@KubernetesSpecManager) {
      if (!embeddedSpecPath.exists()) {
        reloadEmbeddedSpecs()
      }
    }
    embeddedSpecPath
  }

  /**
   * The result lists embedded CRDs first, then the cluster CRD file if one was downloaded, then
   * the resolved external sources.
   */
  internal fun findOrLoadCrdSpecs(): Deferred<List<Path>> = cs.async(start = CoroutineStart.LAZY) {
    val crdSpecPaths = mutableListOf<Path>()

    withContext(Dispatchers.IO) {
      val embeddedCrdSpecs = synchronized(this@KubernetesSpecManager) {
        // directoryStreamIfExists yields null for a missing folder and true for an empty one; both
        // differ from false, so the copy runs unless the folder already has at least one entry.
        if (crdCacheEmbeddedPath.directoryStreamIfExists { stream -> stream.none() } != false) {
          reloadEmbeddedSpecs()
        }
        crdCacheEmbeddedPath.listDirectoryEntries()
      }
      crdSpecPaths.addAll(embeddedCrdSpecs)
    }

    val projectSettings = project.service<KubernetesProjectSettings>()
    val ideSettings = service<KubernetesIdeSettings>()
    if (projectSettings.state.getSpecFromCluster) {
      val clusterSpec = loadSpecFromCluster(KubernetesSpecType.CRD)
      crdSpecPaths.addIfNotNull(clusterSpec)
    }

    withContext(Dispatchers.IO) {
      val externalSpecs = projectSettings.specSources + ideSettings.specSources
      // Sources from project and IDE settings are resolved concurrently; entries with a null
      // location, an invalid path or a failed download become null and are dropped.
      val loadedExternalSpecs = externalSpecs.mapConcurrent { findOrLoadExternalFile(it.pathOrUrl) }.filterNotNull()
      crdSpecPaths += loadedExternalSpecs
      // Replaces the watched set with exactly this run's external paths, which are local files as
      // given or cached download copies.
      specModificationListener.updateTrackedPaths(loadedExternalSpecs)
    }

    crdSpecPaths
  }

  internal fun findOrLoadInternalSpecs(): Deferred<List<Path>> = cs.async(start = CoroutineStart.LAZY) {
    withContext(Dispatchers.IO) {
      synchronized(this@KubernetesSpecManager) {
        val shouldReloadSpecs = internalCachePath.directoryStreamIfExists { stream -> stream.none() } != false
        if (shouldReloadSpecs) {
          reloadEmbeddedSpecs()
        }
        internalCachePath.listDirectoryEntries()
      }
    }
  }

  /**
   * For a URL this only checks the cache file named by the md5 of the URL, the same name
   * loadExternalSpec writes, so it is true only after a successful download. A local path must
   * exist, and a string that cannot be parsed as a path yields false.
   */
  fun isExternalSpecAvailable(pathOrUrl: String?): Boolean {
    if (pathOrUrl == null) return false
    return if (URLUtil.containsScheme(pathOrUrl)) {
      val urlHash = pathOrUrl.md5()
      val path = crdCacheExternalPath.resolve("$urlHash.yaml")
      path.exists()
    }
    else {
      try {
        Paths.get(pathOrUrl).exists()
      }
      catch (e: InvalidPathException) {
        false
      }
    }
  }

  /**
   * Deletes only the downloaded external CRD copies; the embedded, internal and per-context
   * cluster caches are left alone. Afterwards isExternalSpecAvailable returns false for URLs until
   * they are loaded again.
   */
  @RequiresBackgroundThread
  fun cleanupExternalCrdSpecs() {
    ThreadingAssertions.assertBackgroundThread()
    if (crdCacheExternalPath.notExists()) {
      logger<KubernetesSpecManager>().info("CRD cache directory doesn't exist. Skipping cleanup.")
      return
    }
    val externalCrdSpecs = crdCacheExternalPath.listDirectoryEntries()
    externalCrdSpecs.forEach {
      it.deleteIfExists()
    }
  }

  override fun dispose() {
  }

  /**
   * Copies only targets that are missing, so existing cache files are never overwritten. A failed
   * copy deletes its target so that the next exists check sees it missing and tries again. API
   * files are named by version, CRD files by the md5 of name-version, and internal files by the
   * md5 of the base name plus the original extension.
   */
  @Synchronized
  internal fun reloadEmbeddedSpecs() {
    logger<KubernetesSpecManager>().info("Reloading embedded specs")
    apiCachePath.createDirectories()
    EMBEDDED_SPEC_VERSIONS.forEach { apiVersion ->
      val resourcePath = "$apiSpecResourceFolder/$apiVersion/openapi-2.0.json"
      val targetPath = apiCachePath.resolve("$apiVersion.json")
      if (!targetPath.exists()) {
        val success = copyEmbeddedResource(resourcePath, targetPath)
        if (!success) {
          targetPath.deleteIfExists()
        }
      }
    }

    crdCacheEmbeddedPath.createDirectories()
    EMBEDDED_CRD_SPECS.forEach { (crdName, crdVersion) ->
      val resourcePath = "$crdSpecResourceFolder/$crdName/$crdVersion/$crdName.yaml"
      val targetPath = crdCacheEmbeddedPath.resolve("$crdName-$crdVersion".md5() + ".yaml")
      if (!targetPath.exists()) {
        val success = copyEmbeddedResource(resourcePath, targetPath)
        if (!success) {
          targetPath.deleteIfExists()
        }
      }
    }

    internalCachePath.createDirectories()
    INTERNAL_SPECS.forEach { specFile ->
      val resourcePath = "$internalSpecResourceFolder/$specFile"
      // For example, "a.b.yaml" gives extension "yaml" and name "a.b"; "README" has no dot and
      // gives an empty extension, so it is skipped; ".json" gives an empty name and is skipped
      // too.
      val fileExt = specFile.substringAfterLast('.', "")
      if (fileExt.isBlank() || (fileExt != "yaml" && fileExt != "yml" && fileExt != "json")) {
        logger<KubernetesSpecManager>().info("Unsupported internal spec file extension: [$fileExt]. Resource: [$resourcePath]")
        return@forEach
      }
      val fileName = specFile.substringBeforeLast('.', "")
      if (fileName.isBlank()) {
        logger<KubernetesSpecManager>().info("Skipping resource with empty name: [$resourcePath]")
        return@forEach
      }
      val targetPath = internalCachePath.resolve(fileName.md5() + "." + fileExt)
      if (!targetPath.exists()) {
        val success = copyEmbeddedResource(resourcePath, targetPath)
        if (!success) {
          targetPath.deleteIfExists()
        }
      }
    }
  }

  @RequiresBackgroundThread
  private fun copyEmbeddedResource(resourcePath: String, targetPath: Path): Boolean {
    ThreadingAssertions.assertBackgroundThread()
    val classLoader = KubernetesSpecManager::class.java.classLoader
    try {
      val resourceStream = classLoader.getResourceAsStream(resourcePath)
      if (resourceStream == null) {
        logger<KubernetesSpecManager>().warn("Resource not found: $resourcePath")
        return false
      }

      resourceStream.use { inputStream ->
        targetPath.outputStream().use { outputStream ->
          inputStream.copyTo(outputStream)
        }
      }
      return true
    }
    catch (e: IOException) {
      logger<KubernetesSpecManager>().warn("Failed to copy embedded resource $resourcePath to $targetPath:", e)
      return false
    }
  }

  /**
   * A string with a scheme is downloaded; anything else is returned as a Path without checking
   * that the file exists, and only a string the file system rejects yields null.
   */
  internal suspend fun findOrLoadExternalFile(pathOrUrl: String?): Path? {
    if (pathOrUrl == null) return null
    if (URLUtil.containsScheme(pathOrUrl)) {
      return loadExternalSpec(pathOrUrl)
    }
    return try {
      val path = Paths.get(pathOrUrl)
      path
    }
    catch (e: InvalidPathException) {
      logger<KubernetesSpecManager>().warn("Invalid path: $pathOrUrl")
      null
    }
  }

  /**
   * Returns null when no API model is available for the editor, when the download runs past the
   * registry timeout (withTimeoutOrNull gives null), or when it returns a nonzero exit code.
   */
  private suspend fun loadSpecFromCluster(specType: KubernetesSpecType): Path? {
    val kapi = KubernetesApiProviderProxy.getInstanceAsync(project)
    val apiModel = kapi.findModelForEditor() ?: return null

    // Hashing the sanitized context name gives every kube context its own cache folder, so specs
    // from different clusters do not overwrite one another; within a folder each download reuses
    // api.json or crd.yaml.
    val kubeContextName = sanitizeFileName(apiModel.currentContext).md5()
    val clusterSpecDirPath =
      specCachePath.resolve(kubeContextName)
    val timeout = service<RegistryManager>().intValue("kubernetes.model.spec.load.timeout.milliseconds").toDuration(DurationUnit.MILLISECONDS)

    return withContext(Dispatchers.IO) {
      clusterSpecDirPath.createDirectories()
      when (specType) {
        KubernetesSpecType.API -> {
          logger<KubernetesSpecManager>().info("Loading API spec from cluster")
          val path = clusterSpecDirPath.resolve("api.json")
          val exitCode = withTimeoutOrNull(timeout) { apiModel.downloadOpenApi(path) }
          if (exitCode == null || exitCode != 0) {
            return@withContext null
          }
          path
        }
        KubernetesSpecType.CRD -> {
          logger<KubernetesSpecManager>().info("Loading CRD specs from cluster")
          val path = clusterSpecDirPath.resolve("crd.yaml")
          val exitCode = withTimeoutOrNull(timeout) { apiModel.downloadCustomResourceDefinitions(path) }
          if (exitCode == null || exitCode != 0) {
            return@withContext null
          }
          path
        }
      }
    }
  }

  /**
   * The file name is the md5 of the URL, so the same URL always downloads again into the same
   * cache file; an IOException is logged and turns into null.
   */
  private suspend fun loadExternalSpec(url: String): Path? {
    return withContext(Dispatchers.IO) {
      crdCacheExternalPath.createDirectories()
      val externalSpecPath = crdCacheExternalPath.resolve(url.md5() + ".yaml")
      try {
        logger<KubernetesSpecManager>().info("Loading CRD spec from [$url]")
        HttpRequests.request(url).saveToFile(externalSpecPath, null)
        externalSpecPath
      }
      catch (e: IOException) {
        logger<KubernetesSpecManager>().warn("Failed to download external spec from [$url]", e)
        null
      }
    }
  }

  private enum class KubernetesSpecType {
    API, CRD
  }

  /**
   * Subscribed to background VFS change events and checks each event both before and after it is
   * applied. Matching is by exact equality of Path objects, and every matching event triggers its
   * own reset.
   */
  internal class SpecModificationListener(private val project: Project) : BulkFileListenerBackgroundable {
    private val trackedFiles = ConcurrentHashMap.newKeySet<Path>()

    /**
     * Clears before adding, so the set is briefly empty, and events that arrive in that window are
     * not matched.
     */
    fun updateTrackedPaths(paths: List<Path>) {
      trackedFiles.clear()
      trackedFiles.addAll(paths)
    }

    override fun before(events: List<VFileEvent>) {
      events.forEach { check(it) }
    }

    override fun after(events: List<VFileEvent>) {
      events.forEach { check(it) }
    }

    private fun check(event: VFileEvent) {
      val file = event.file ?: return
      val path = file.toNioPathOrNull() ?: return
      if (!trackedFiles.contains(path)) return
      project.service<KubernetesModelProvider>().reset()
    }
  }
}
