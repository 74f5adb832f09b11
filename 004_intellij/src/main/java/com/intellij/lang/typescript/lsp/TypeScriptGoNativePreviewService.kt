/*
 * Downloads the TypeScript Go native preview as two npm tarballs, an API package and a
 * platform-specific binaries package, into a per-version cache folder under
 * node_modules/@typescript, and reports whether both are in place. getDownloadEntries supplies the
 * inherited download step with its entries. Paths are recomputed from the cache root, version and
 * platform on every access.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.intellij.util.io.Decompressor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

@ApiStatus.Internal
@Service(Service.Level.APP)
class TypeScriptGoNativePreviewService(override val cs: CoroutineScope): DownloadableTypeScriptGoService() {
  companion object {
    fun get(): TypeScriptGoNativePreviewService = application.service<TypeScriptGoNativePreviewService>()
  }

  /**
   * True only when the executable under the binaries package's lib folder and both API entry
   * scripts all exist.
   */
  override fun isDownloaded(): Boolean =
    getBinaryExecutable(nativePreviewBinPath) != null
    && nativePreviewApiPath.resolve("dist/api/async/api.js").exists()
    && nativePreviewApiPath.resolve("dist/ast/index.js").exists()

  /**
   * The download runs in the service's own coroutine scope rather than the caller's, and the
   * returned Job can be joined or cancelled.
   */
  fun launchDownload(project: Project): Job {
    return cs.launch {
      download(project)
    }
  }

  fun getNativePreviewModuleTargetPath(binariesModule: Boolean, createIfNotExists: Boolean = false): Path {
    val targetPath = rootCacheDirectory.resolve("ts-go-native-preview").resolve(version).resolve("node_modules").resolve("@typescript")
    // The binaries package name carries platform and architecture, e.g.
    // @typescript/native-preview-<platform>-<arch> beside @typescript/native-preview.
    val ret = if (binariesModule) {
      targetPath.resolve("native-preview-$tsGoPlatform-$tsGoArch")
    }
    else {
      targetPath.resolve("native-preview")
    }

    if (createIfNotExists && !ret.exists()) {
      Files.createDirectories(ret)
    }

    return ret
  }

  val nativePreviewBinPath: Path get() = getNativePreviewModuleTargetPath(true).resolve("lib")
  val nativePreviewApiPath: Path get() = getNativePreviewModuleTargetPath(false)

  override val versionRegistryKey: String
    get() = "typescript.native-preview.ts-go.version"

  override val displayName: String
    get() = "TypeScript Go Native Preview"

  /**
   * The return inside listOf leaves the whole function, so if either URL can't be built, no
   * entries are returned at all. Only the binaries entry marks its executable after unpacking.
   */
  override fun getDownloadEntries(): List<DownloadEntry> {
    return listOf(
      DownloadEntry(
        buildDownloadUrl("typescript.native-preview.ts-go.base.url") ?: return emptyList(),
        getNativePreviewModuleTargetPath(false, true),
        { tarPath -> createTarDecompressor(tarPath) },
        { _ -> },
      ),
      DownloadEntry(
        buildDownloadUrl("typescript.native-preview.ts-go.native.url") ?: return emptyList(),
        getNativePreviewModuleTargetPath(true, true),
        { tarPath -> createTarDecompressor(tarPath) },
        { _ -> setExecutableIfPresent(nativePreviewBinPath) },
      )
    )
  }

  /**
   * npm tarballs keep their files under package/, so stripping that prefix unpacks them straight
   * into the target folder.
   */
  private fun createTarDecompressor(tarPath: Path): Decompressor {
    return Decompressor.Tar(tarPath).removePrefixPath("package/")
  }

  private fun setExecutableIfPresent(binPath: Path) {
    getBinaryExecutable(binPath)?.setExecutable()
  }
}
