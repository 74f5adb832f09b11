package com.selradex.execution.target

import com.selradex.execution.GoWslUtil
import com.intellij.execution.target.EelTargetEnvironment
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironment.DownloadableVolume
import com.intellij.execution.target.TargetEnvironment.UploadableVolume
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.target.value.DeferredLocalTargetValue
import com.intellij.execution.target.value.DeferredTargetValue
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.execution.target.value.TargetValue
import com.intellij.lang.LangCoreBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.eel.fs.ChangeAttributesOptionsBuilder
import com.intellij.platform.eel.fs.EelPosixFileInfoImpl
import com.intellij.platform.eel.provider.asEelPath
import com.intellij.platform.eel.provider.asNioPath
import com.intellij.platform.eel.provider.toEelApiBlocking
import com.intellij.platform.eel.provider.utils.EelPathTransfer
import com.intellij.util.text.nullize

import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.PosixFileAttributeView
import java.nio.file.attribute.PosixFilePermission

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 *  Collects upload and download requests specified with [requestUploadIntoTarget] and [requestDownloadFromTarget],
 *  producing [deferred target values][DeferredTargetValue].
 *  Upload paths that can be mapped to WSL paths are resolved directly.
 */
class GoCommandLineSetup(private val request: TargetEnvironmentRequest,
                         private val languageRuntime: GoLanguageRuntimeConfiguration?) {
  private val environmentPromise = AsyncPromise<Pair<TargetEnvironment, TargetProgressIndicator>>()
  private val dependingOnEnvironmentPromise = mutableListOf<Promise<Unit>>()
  private val uploads = mutableListOf<Upload>()
  private val projectHomeOnTarget: LanguageRuntimeType.VolumeDescriptor =
    LanguageRuntimeType.VolumeDescriptor(
      GoCommandLineSetup::class.java.simpleName + ":projectHomeOnTarget",
      "",
      "",
      "",
      request.projectPathOnTarget
    )

  fun getRequest(): TargetEnvironmentRequest = request

  /**
   * Requests the specified file or directory to be available at the target, relative to the project home on the target.
   */
  fun requestUploadIntoTarget(uploadPathString: String): TargetValue<String> =
    requestUploadIntoTarget(projectHomeOnTarget, uploadPathString)

  /**
   * Requests the specified file or directory to be available at the target.
   *
   * If the specified path is a file, only the file name string is computed using relative path semantic,
   * given root *targetPath* specified for the matching [TargetEnvironment.UploadRoot] configuration.
   *
   * But if the specified path is a directory, then the matching root *targetPath* (or its VolumeDescriptor) represents root of this directory at the target.
   */
  fun requestUploadIntoTarget(volumeDescriptor: LanguageRuntimeType.VolumeDescriptor, uploadPathString: String): TargetValue<String> {
    // Paths that map to WSL resolve at once. They register no upload root and record no upload.
    GoWslUtil.mapToWslPath(request, uploadPathString)?.let { wslPath ->
      return TargetValue.create(uploadPathString, Promises.resolvedPromise(wslPath))
    }
    val uploadPath = Paths.get(FileUtil.toSystemDependentName(uploadPathString))
    val isDir = Files.isDirectory(uploadPath)
    // For a file, its parent directory becomes the root. A bare name with no parent uses ".".
    val localRootPath = if (isDir) uploadPath else uploadPath.parent ?: Paths.get(".")
    // An existing upload root covering the path is reused. Otherwise a new root is registered, and
    // the path is that root itself (".").
    val (uploadRoot, pathToRoot) = TargetEnvironmentFunctions.getUploadRootForLocalPath(request, localRootPath.toString()) ?: run {
      val uploadRoot = createUploadRoot(volumeDescriptor, localRootPath)
      request.uploadVolumes.add(uploadRoot)
      uploadRoot to "."
    }

    val result = DeferredTargetValue<String>(uploadPathString)
    // This runs only once provideEnvironment supplies the environment.
    dependingOnEnvironmentPromise.add(environmentPromise.then { (environment, targetProgressIndicator) ->
      if (targetProgressIndicator.isCanceled || targetProgressIndicator.isStopped) {
        result.stopProceeding()
      }
      else {
        val volume = environment.uploadVolumes.getValue(uploadRoot)
        try {
          val relativePath =
            if (isDir) pathToRoot
            else {
              val fileName = uploadPath.fileName.toString()
              // For example, pathToRoot "src" and file "main.go" give "src/main.go" on a '/'
              // target. With "." the result is just "main.go".
              if (pathToRoot == ".") fileName else joinPath(pathToRoot, fileName)
            }
          val resolvedTargetPath = volume.resolveTargetPath(relativePath)
          // Recorded only after the path resolves, so a failed resolution never reaches the upload
          // loop.
          uploads.add(Upload(volume, relativePath))
          result.resolve(resolvedTargetPath)
        }
        catch (t: Throwable) {
          LOG.warn(t)
          val errorMessage = LangCoreBundle.message("progress.message.failed.to.resolve.0.1", volume.localRoot, t.localizedMessage)
          targetProgressIndicator.stopWithErrorMessage(errorMessage)
          result.resolveFailure(t)
        }
      }
    })
    return result
  }

  private fun createUploadRoot(volumeDescriptor: LanguageRuntimeType.VolumeDescriptor, localRootPath: Path): TargetEnvironment.UploadRoot {
    // An empty configured target path counts as unset and falls back to a temporary root.
    val targetPathValue = languageRuntime?.getTargetPathValue(volumeDescriptor).nullize()
    val temporaryTargetRootPath =
      if (targetPathValue != null) {
        TargetEnvironment.TargetPath.Persistent(targetPathValue)
      }
      else {
        TargetEnvironment.TargetPath.Temporary(volumeDescriptor.type.id, volumeDescriptor.directoryPrefix, volumeDescriptor.defaultPath.nullize())
      }
    return TargetEnvironment.UploadRoot(localRootPath, temporaryTargetRootPath).also {
      if (languageRuntime != null) {
        it.volumeData = languageRuntime.getTargetSpecificData(volumeDescriptor)
      }
    }
  }

  /**
   * Requests [downloadPathString], relative to the matching [TargetEnvironment.DownloadRoot], to be downloaded from the target.
   *
   * The local value resolves to [downloadPathString] under the local root and performs the download when it is requested;
   * the target value resolves to [downloadPathString] under the target root.
   */
  fun requestDownloadFromTarget(volumeDescriptor: LanguageRuntimeType.VolumeDescriptor?,
                                volumeRoot: String?,
                                downloadPathString: String,
                                localPath: Path? = null): TargetValue<String> {
    val downloadRoot = createDownloadRoot(volumeDescriptor, localPath, volumeRoot)
    request.downloadVolumes.add(downloadRoot)
    val result = DownloadTargetValue<String>()
    dependingOnEnvironmentPromise.add(environmentPromise.then { (environment, targetProgressIndicator) ->
      if (!targetProgressIndicator.isCanceled && !targetProgressIndicator.isStopped) {
        // Every root added to the request is expected to come back as a volume, so a missing one
        // is an error.
        val volume = environment.downloadVolumes[downloadRoot] ?: error("Missing download root '${downloadRoot}'")
        result.download = Download(volume, downloadPathString)
        val localPathString = volume.localRoot.resolve(downloadPathString).toString()
        // The local path is resolved with the local file system. The target path is joined with
        // the target platform's separator.
        val targetPathString = joinPath(volume.targetRoot, downloadPathString)
        result.resolve(localPathString, targetPathString)
      }
    })
    return result
  }

  private fun joinPath(vararg segments: String): String =
    segments.joinTo(StringBuilder(), request.targetPlatform.platform.fileSeparator.toString()).toString()

  private fun createDownloadRoot(
    volumeDescriptor: LanguageRuntimeType.VolumeDescriptor?,
    localPath: Path?,
    volumeRoot: String?,
  ): TargetEnvironment.DownloadRoot {
    // Precedence is the explicit volumeRoot, then the runtime's configured path, then a temporary
    // root.
    val targetRootPath =
      when {
        volumeRoot != null -> TargetEnvironment.TargetPath.Persistent(volumeRoot)
        languageRuntime != null && volumeDescriptor != null -> languageRuntime.getTargetPath(volumeDescriptor)
        else -> TargetEnvironment.TargetPath.Temporary()
      }

    return TargetEnvironment.DownloadRoot(localPath, targetRootPath)
  }

  /**
   * Request the port forwarding value deferred until the targetEnvironment is prepared.
   */
  fun requestPort(targetPort: Int): TargetValue<Int> {
    val binding = TargetEnvironment.TargetPortBinding(null, targetPort)
    request.targetPortBindings.add(binding)
    val result: DeferredLocalTargetValue<Int> = DeferredLocalTargetValue(targetPort)
    dependingOnEnvironmentPromise.add(
      environmentPromise.then { (environment, targetProgressIndicator) ->
        if (!targetProgressIndicator.isCanceled && !targetProgressIndicator.isStopped) {
          val resolvedPortBinding = environment.targetPortBindings[binding]
          // Resolves to null when the binding is absent or has no local endpoint.
          result.resolve(resolvedPortBinding?.localEndpoint?.port);
        }
      }
    )
    return result
  }

  /**
   * Uploads local volumes with [UploadableVolume.upload] and prepares all deferred target values.
   */
  fun provideEnvironment(environment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator) {
    val application = ApplicationManager.getApplication()
    // Setting the result runs the callbacks registered by the request methods, and those fill
    // uploads. The check and the upload loop below read that list, so this must happen first.
    environmentPromise.setResult(environment to targetProgressIndicator)
    // Uploads may block, so off-EDT is required unless the environment is local, there is nothing
    // to upload, or this is a unit test.
    LOG.assertTrue(
      environment is LocalTargetEnvironment || uploads.isEmpty() || !application.isDispatchThread || application.isUnitTestMode,
      "Preparation of environment shouldn't be performed on EDT."
    )

    // Upload each volume's relative paths, skipping those a shorter uploaded path already covers.
    val volumeToPath = mutableMapOf<UploadableVolume, MutableList<String>>()
    // Sorting by length puts the shortest relative path first in each volume's list.
    for (upload in uploads.asSequence().sortedBy { it.relativePath.length }) {
      volumeToPath.getOrPut(upload.volume) { mutableListOf() }.add(upload.relativePath)
    }
    for ((volume, paths) in volumeToPath) {
      // Paths are sorted by length, so a path covered by a shorter uploaded one is skipped. For
      // example, [".", "main.go"] uploads only ".", while ["a.go", "b.go"] uploads both.
      val uploadedPaths = mutableListOf<String>()
      for (path in paths) {
        if (uploadedPaths.none { it == "." || it == path || path.startsWith(joinPath(it, "")) }) {
          volume.upload(path, targetProgressIndicator)
          uploadedPaths.add(path)
        }
      }

      val firstRelativePath = paths.firstOrNull()
      // Only generated Go build outputs (names starting with "___go_build" or "___1go_build" and
      // ending with "_linux") and a file named exactly "dlv" get the executable bit below.
      val isBinary = firstRelativePath?.let { (it.startsWith("___go_build") || it.startsWith("___1go_build")) && it.endsWith("_linux") } ?: false
      val isDlv = firstRelativePath?.let { it == "dlv" } ?: false

      // Make uploaded Go binaries and dlv executable on the target.
      if (firstRelativePath != null && volume is EelTargetEnvironment.EelVolume && (isBinary || isDlv)) {
        val targetPath = volume.targetRootPath().resolve(firstRelativePath)

        val eelPath = targetPath.asEelPath()
        val eelApi = eelPath.descriptor.toEelApiBlocking().fs

        val nioPath = eelPath.asNioPath()
        val targetView = Files.getFileAttributeView(
          nioPath,
          PosixFileAttributeView::class.java,
          LinkOption.NOFOLLOW_LINKS,
        ) ?: continue

        val targetAttri = targetView.readAttributes()

        val perms = targetAttri.permissions()
        // The existing permission bits are kept. Only owner-execute is added.
        perms.add(PosixFilePermission.OWNER_EXECUTE)

        val encodeToLong = EelPathTransfer.convertPosixPermissionsToMask(perms)
        val changeOptions = ChangeAttributesOptionsBuilder(eelPath)
          .permissions(EelPosixFileInfoImpl.Permissions(0, 0, encodeToLong))
          .build()
        // changeAttributes suspends, so this blocks the caller but still honours cancellation.
        runBlockingMaybeCancellable {
          eelApi.changeAttributes(changeOptions)
        }
      }
    }

    for (promise in dependingOnEnvironmentPromise) {
      // Collect the outcome of every callback registered by the request methods before returning.
      promise.blockingGet(0)
    }
  }

  private class Upload(val volume: UploadableVolume, val relativePath: String)
  class Download(val volume: DownloadableVolume, val relativePath: String)

  private class DownloadTargetValue<T> : TargetValue<T> {
    private val localPromise = AsyncPromise<T>()
    private val targetPromise = AsyncPromise<T>()
    @Volatile var download: Download? = null

    /**
     * Each call chains a new callback, so every call to getLocalValue performs the download again.
     */
    override fun getLocalValue(): Promise<T> =
      localPromise.then { value ->
        val currentDownload = this.download ?: error("Download wasn't provided")
        // Without a progress indicator on the current thread, the download runs with an empty one.
        val indicator: ProgressIndicator = ProgressManager.getInstance().progressIndicator ?: EmptyProgressIndicator()
        currentDownload.volume.download(currentDownload.relativePath, indicator)
        value
      }

    override fun getTargetValue(): Promise<T> =
      targetPromise

    /**
     * Both values may be resolved only once. A second call throws before either promise changes.
     */
    fun resolve(localValue: T, targetValue: T) {
      if (localPromise.isDone) {
        throw IllegalStateException("Local value is already resolved to '${localPromise.get()}'")
      }
      if (targetPromise.isDone) {
        throw IllegalStateException("Target value is already resolved to '${targetPromise.get()}'")
      }
      localPromise.setResult(localValue)
      targetPromise.setResult(targetValue)
    }
  }

  companion object {
    private val LOG by lazy { Logger.getInstance(GoCommandLineSetup::class.java) }
  }

}
