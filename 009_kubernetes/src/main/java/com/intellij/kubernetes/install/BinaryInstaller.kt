package com.intellij.kubernetes.install

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.io.HttpRequests
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

/** How an installation ended. */
sealed interface InstallationResult

/** The binary now lies at [binary]. */
class SuccessfulInstallation(val binary: Path) : InstallationResult

/** Nothing was installed, for [reason]. */
class FailedInstallation(val reason: String, val error: Throwable? = null) : InstallationResult

/**
 * Downloads a CLI binary into the IDE's tools folder: the file comes from the download URL, its
 * SHA-256 must match the checksum given for that URL, then it replaces the installed one and is
 * made executable. Runs on a pooled thread; the result handler gets the outcome.
 */
class BinaryInstaller private constructor(private val project: Project) {
  /** What the checksum provider knows: the URL the binary is downloaded from. */
  class ChecksumRequest(val downloadUrl: String?)

  private var binaryName: () -> String = { error("binary name not set") }
  private var downloadUrl: () -> String = { error("download URL not set") }
  private var checksum: (ChecksumRequest) -> String? = { null }
  private var progressIndicator: ProgressIndicator? = null
  private var resultHandler: (InstallationResult) -> Unit = {}

  fun withBinaryName(name: () -> String) = apply { binaryName = name }
  fun withDownloadUrl(url: () -> String) = apply { downloadUrl = url }
  fun withChecksum(provider: (ChecksumRequest) -> String?) = apply { checksum = provider }
  fun withProgressIndicator(indicator: ProgressIndicator?) = apply { progressIndicator = indicator }
  fun withResultHandler(handler: (InstallationResult) -> Unit) = apply { resultHandler = handler }

  fun install() {
    ApplicationManager.getApplication().executeOnPooledThread {
      resultHandler(installNow())
    }
  }

  private fun installNow(): InstallationResult {
    var download: Path? = null
    return try {
      val name = binaryName()
      val url = downloadUrl()
      Files.createDirectories(installDirectory)
      download = Files.createTempFile(installDirectory, name, ".download")
      HttpRequests.request(url).saveToFile(download, progressIndicator)
      // a checksum file holds the hex digest, optionally followed by the file name
      val expected = checksum(ChecksumRequest(url))?.trim()?.split(Regex("\\s+"))?.firstOrNull()?.takeIf { it.isNotEmpty() }
                     ?: return FailedInstallation("No checksum for $url")
      val actual = sha256(download)
      if (!actual.equals(expected, ignoreCase = true)) {
        return FailedInstallation("Checksum mismatch for $url: expected $expected, got $actual")
      }
      val target = installDirectory.resolve(name)
      Files.move(download, target, StandardCopyOption.REPLACE_EXISTING)
      target.toFile().setExecutable(true)
      SuccessfulInstallation(target)
    }
    catch (e: Exception) {
      LOG.warn("Installation failed", e)
      FailedInstallation(e.message ?: e.toString(), e)
    }
    finally {
      download?.let { Files.deleteIfExists(it) }
    }
  }

  companion object {
    private val LOG = logger<BinaryInstaller>()

    /** Where installed binaries go. */
    @JvmStatic
    var installDirectory: Path = PathManager.getSystemDir().resolve("kubernetes").resolve("bin")

    fun create(project: Project): BinaryInstaller = BinaryInstaller(project)

    fun sha256(file: Path): String {
      val digest = MessageDigest.getInstance("SHA-256")
      Files.newInputStream(file).use { input ->
        val buffer = ByteArray(64 * 1024)
        while (true) {
          val n = input.read(buffer)
          if (n < 0) break
          digest.update(buffer, 0, n)
        }
      }
      return digest.digest().joinToString("") { "%02x".format(it) }
    }
  }
}
