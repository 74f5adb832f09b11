package com.intellij.kubernetes.helm.install

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.setHelmPath
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.io.HttpRequests
import com.intellij.util.system.CpuArch
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

private const val HELM_BASE_URL = "https://get.helm.sh"
private const val HELM_VERSION_ENDPOINT = "$HELM_BASE_URL/helm-latest-version"
private val LOG = Logger.getInstance("#com.intellij.kubernetes.helm.install")

/**
 * Installs the latest helm release into the IDE's tools folder: its archive for this OS and CPU is
 * downloaded and checked against the release's SHA-256, then the helm binary is taken out of it and
 * stored as the installed helm. [resultHandler] hears whether it worked.
 */
internal fun installHelm(
  project: Project,
  progressIndicator: ProgressIndicator? = null,
  resultHandler: (Boolean) -> Unit = {},
) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "install-helm")
  val archiveName = if (SystemInfoRt.isWindows) "helm.zip" else "helm.tar.gz"
  BinaryInstaller.create(project)
    .withBinaryName { archiveName }
    .withDownloadUrl { getDownloadUrl() }
    .withChecksum { request -> downloadChecksum(request.downloadUrl ?: getDownloadUrl()) }
    .withProgressIndicator(progressIndicator)
    .withResultHandler {
      val installed = (it as? SuccessfulInstallation)?.let { installation ->
        try {
          extractHelm(installation.binary)
        }
        catch (e: IOException) {
          LOG.warn("Failed to unpack helm from ${installation.binary}", e)
          null
        }
        finally {
          Files.deleteIfExists(installation.binary)
        }
      }
      if (installed != null) {
        setHelmPath(PropertiesComponent.getInstance(), installed.toString())
        // The global helm path is dropped unless it already points at the installed binary.
        if (KubernetesApiGlobalSettings.getInstance().helmPathString?.let { runCatching { Path.of(it).toAbsolutePath() }.getOrNull() } != installed) {
          KubernetesApiGlobalSettings.getInstance().helmPathString = null
        }
      }
      resultHandler(installed != null)
    }
    .install()
}

private fun getBinaryName() = if (SystemInfoRt.isWindows) "helm.exe" else "helm"

private fun getPlatform(): String {
  val os = when {
    SystemInfoRt.isWindows -> "windows"
    SystemInfoRt.isLinux -> "linux"
    SystemInfoRt.isMac -> "darwin"
    else -> throw UnsupportedOperationException("No helm build for ${System.getProperty("os.name")}")
  }
  return "$os-${if (CpuArch.isArm64()) "arm64" else "amd64"}"
}

/** e.g. https://get.helm.sh/helm-v3.14.0-linux-arm64.tar.gz */
private fun getDownloadUrl(): String {
  val version = HttpRequests.request(HELM_VERSION_ENDPOINT).productNameAsUserAgent().readString().trim()
  val extension = if (SystemInfoRt.isWindows) "zip" else "tar.gz"
  return "$HELM_BASE_URL/helm-$version-${getPlatform()}.$extension"
}

/** The release's checksum file next to the archive holds "digest  file name". */
private fun downloadChecksum(downloadUrl: String): String? =
  try {
    HttpRequests.request("$downloadUrl.sha256sum").productNameAsUserAgent().readString()
  }
  catch (e: Exception) {
    LOG.warn("Failed to download helm checksum file for: $downloadUrl", e)
    null
  }

/** Takes `<os>-<arch>/helm` out of the archive into the archive's folder; the binary's path. */
private fun extractHelm(archive: Path): Path {
  val target = archive.resolveSibling(getBinaryName())
  val entryName = "${getPlatform()}/${getBinaryName()}"
  Files.newInputStream(archive).use { input ->
    val found = if (archive.toString().endsWith(".zip")) {
      val zip = ZipInputStream(input)
      generateSequence { zip.nextEntry }.firstOrNull { it.name == entryName }?.let { copy(zip, target) } != null
    }
    else {
      findTarEntry(GZIPInputStream(input), entryName)?.let { copy(it, target) } != null
    }
    if (!found) throw IOException("No $entryName in $archive")
  }
  target.toFile().setExecutable(true)
  return target
}

private fun copy(input: InputStream, target: Path) = Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING)

/** Reads tar headers until the entry [name]; the stream then stands at its content, limited to its size. */
private fun findTarEntry(tar: InputStream, name: String): InputStream? {
  val header = ByteArray(512)
  while (tar.readNBytes(header, 0, 512) == 512 && header[0] != 0.toByte()) {
    val entryName = String(header, 0, 100, Charsets.US_ASCII).substringBefore('\u0000')
    val size = String(header, 124, 12, Charsets.US_ASCII).trim('\u0000', ' ').ifEmpty { "0" }.toLong(8)
    if (entryName == name) return tar.readNBytes(size.toInt()).inputStream()
    tar.skipNBytes((size + 511) / 512 * 512)
  }
  return null
}
