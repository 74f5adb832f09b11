/*
 * Downloads and installs kubectl through BinaryInstaller, giving it the platform binary name, a
 * download URL built from the latest stable release, and a SHA-256 checksum fetched from beside
 * that URL. On success the absolute install path is stored with setKubectlPath, and the global
 * kubectl path setting is cleared unless it already points at that same file. The caller's handler
 * receives true only for a SuccessfulInstallation.
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.setKubectlPath
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.InstallationResult
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.util.io.HttpRequests
import com.intellij.util.system.CpuArch
import java.nio.file.Path

private const val KUBECTL_BASE_URL = "https://dl.k8s.io/release"
private const val KUBECTL_VERSION_ENDPOINT = "$KUBECTL_BASE_URL/stable.txt"
private val LOG = Logger.getInstance(InstallKubectlAction::class.java)

internal fun installKubectl(
  project: Project,
  progressIndicator: ProgressIndicator? = null,
  resultHandler: (Boolean) -> Unit = {},
) {
  // Usage is logged before any download starts, so failed installs are counted too.
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "install-kubectl")
  BinaryInstaller.create(project)
    .withBinaryName(::getBinaryName)
    .withDownloadUrl { getDownloadUrl() }
    .withChecksum { downloadChecksum(it.downloadUrl) }
    .withProgressIndicator(progressIndicator)
    .withResultHandler {
      if (it is SuccessfulInstallation) {
        // Update IDE configuration
        val installedPath = it.binary.toAbsolutePath()

        setKubectlPath(PropertiesComponent.getInstance(), installedPath.toString())

        clearKubectlPathIfMismatch(installedPath)
      }
      resultHandler(it is SuccessfulInstallation)
    }
    .install()
}

private fun clearKubectlPathIfMismatch(installedPath: Path) {
  try {
    val kubectlPathString = KubernetesApiGlobalSettings.getInstance().kubectlPathString
    val kubectlPath = kubectlPathString?.toNioPathOrNull()?.toAbsolutePath()
    // The two absolute paths are compared, and a null or differing setting is reset to null. For
    // example, /usr/bin/kubectl is cleared when the new binary was installed somewhere else.
    if (kubectlPath != installedPath)
      KubernetesApiGlobalSettings.getInstance().kubectlPathString = null
  }
  catch (e: Exception) {
    // Any exception while reading or resolving the setting also resets it.
    KubernetesApiGlobalSettings.getInstance().kubectlPathString = null
  }
}

private fun getBinaryName() = if (SystemInfoRt.isWindows) "kubectl.exe" else "kubectl"

private fun getDownloadUrl(): String {
  // The response body is used unchanged as the version path segment, giving
  // .../<version>/bin/linux/arm64/kubectl on an ARM64 Linux machine.
  val latestStableVersion = HttpRequests.request(KUBECTL_VERSION_ENDPOINT)
    .productNameAsUserAgent()
    .readString()

  val binaryName = getBinaryName()
  val osName = getOSName() ?: throw UnsupportedOperationException("No kubectl build for ${System.getProperty("os.name")}")
  return "$KUBECTL_BASE_URL/$latestStableVersion/bin/$osName/${getArchName()}/$binaryName"
}

private fun getOSName() = when {
  SystemInfoRt.isWindows -> "windows"
  SystemInfoRt.isLinux -> "linux"
  // Other systems yield null, and no URL is built for them.
  SystemInfoRt.isMac -> "darwin"
  else -> null
}

/**
 * Every CPU that is not ARM64 is mapped to amd64.
 */
private fun getArchName() = if (CpuArch.isArm64()) "arm64" else "amd64"

/**
 * Returns the checksum of the kubectl binary by downloading `([kubectl-download-URL].sha256)` file.
 *
 * @return SHA-256 checksum of the kubectl binary.
 */
private fun downloadChecksum(downloadUrl: String?): String? {
  // When the installer supplies no URL, the URL is built again, which fetches the stable version a
  // second time.
  val checksumFileDownloadUrl = (downloadUrl ?: getDownloadUrl()) + ".sha256"
  return try {
    HttpRequests.request(checksumFileDownloadUrl)
      .productNameAsUserAgent()
      .readString()
  }
  catch (e: Exception) {
    // Errors are logged and null is returned instead of being thrown to the caller.
    LOG.error("Failed to download kubectl checksum file from: $checksumFileDownloadUrl", e)
    null
  }
}
