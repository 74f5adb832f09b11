package com.intellij.lang.typescript.lsp

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.io.Decompressor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * A tsgo build the IDE downloads itself: each [DownloadEntry] is a tarball unpacked into its target
 * directory; the version comes from the registry key [versionRegistryKey].
 */
abstract class DownloadableTypeScriptGoService {
  abstract val cs: CoroutineScope
  abstract val versionRegistryKey: String
  abstract val displayName: String

  abstract fun isDownloaded(): Boolean
  abstract fun getDownloadEntries(): List<DownloadEntry>

  class DownloadEntry(
    val url: String,
    val targetDir: Path,
    val decompressor: (Path) -> Decompressor,
    val afterUnpack: (Path) -> Unit,
  )

  val version: String get() = Registry.stringValue(versionRegistryKey)
  val tsGoPlatform: String? get() = getTsGoPlatform()
  val tsGoArch: String? get() = getTsGoArch()
  val rootCacheDirectory: Path get() = PathManager.getSystemDir().resolve("typescript-go")

  /** The URL from [urlRegistryKey] with `{version}`, `{platform}` and `{arch}` filled in, or null when unset. */
  protected fun buildDownloadUrl(urlRegistryKey: String): String? {
    val template = Registry.stringValue(urlRegistryKey).takeIf { it.isNotBlank() } ?: return null
    return template.replace("{version}", version)
      .replace("{platform}", tsGoPlatform ?: return null)
      .replace("{arch}", tsGoArch ?: return null)
  }

  /** Downloads and unpacks every entry unless already downloaded. */
  suspend fun download(project: Project?) {
    if (isDownloaded()) return
    withContext(Dispatchers.IO) {
      for (entry in getDownloadEntries()) {
        val tarball = Files.createTempFile("ts-go", ".tgz")
        try {
          URI(entry.url).toURL().openStream().use { Files.copy(it, tarball, StandardCopyOption.REPLACE_EXISTING) }
          entry.decompressor(tarball).extract(entry.targetDir)
          entry.afterUnpack(entry.targetDir)
        }
        finally {
          Files.deleteIfExists(tarball)
        }
      }
    }
    invalidateTsGoPackageInfo()
    logger<DownloadableTypeScriptGoService>().info("$displayName $version downloaded for ${project?.name}")
  }
}
