package com.intellij.kubernetes.install

import com.intellij.ide.host.HostProject
import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.StandInServer
import com.intellij.kubernetes.api.settings.getKubectlPath
import com.intellij.kubernetes.files
import com.intellij.kubernetes.install.kubectl.installKubectl
import com.intellij.util.io.HttpRequests
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class InstallKubectlTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Gives the platform segment of the download path: an os.name starting with "mac" gives darwin,
   * and every other name gives linux, so for example "Mac OS X" lowercases to "mac os x" and maps
   * to darwin.
   */
  private val os = System.getProperty("os.name").lowercase().let { if (it.startsWith("mac")) "darwin" else "linux" }
  /**
   * Only aarch64 or arm64 map to arm64; any other os.arch value is requested as amd64.
   */
  private val arch = System.getProperty("os.arch").let { if (it == "aarch64" || it == "arm64") "arm64" else "amd64" }
  /**
   * Script text used as the binary; the first test hashes these exact bytes and compares the
   * installed file against them.
   */
  private val binary = "#!/bin/sh\necho kubectl\n"

  /**
   * The checksum argument is served verbatim as the .sha256 file, which lets each test decide
   * whether verification passes; the caller closes the returned server with use.
   */
  private fun serve(checksum: String): StandInServer {
    val server = StandInServer(files(dir.resolve("www"),
                                     "release/stable.txt" to "v1.31.2",
                                     "release/v1.31.2/bin/$os/$arch/kubectl" to binary,
                                     "release/v1.31.2/bin/$os/$arch/kubectl.sha256" to checksum))
    HttpRequests.mirror("https://dl.k8s.io/release", "http://127.0.0.1:${server.port}/release")
    BinaryInstaller.installDirectory = dir.resolve("bin")
    return server
  }

  private fun install(): Boolean {
    val done = CompletableFuture<Boolean>()
    // The callback's Boolean completes the future, and get waits at most 30 seconds, throwing
    // TimeoutException if the callback never arrives.
    installKubectl(HostProject(dir)) { done.complete(it) }
    return done.get(30, TimeUnit.SECONDS)
  }

  @AfterEach
  fun noMirror() = HttpRequests.mirror("https://dl.k8s.io/release", null)

  @Test
  fun `kubectl of the stable version for this OS and arch is downloaded, checked and stored as the kubectl path`() {
    // Hex-encodes the digest with two lowercase digits per byte, giving 64 characters, which are
    // then served in "digest, two spaces, file name" form.
    val sha = MessageDigest.getInstance("SHA-256").digest(binary.toByteArray()).joinToString("") { "%02x".format(it) }
    serve("$sha  kubectl\n").use { server ->
      assertTrue(install())
      val installed = dir.resolve("bin/kubectl")
      assertEquals(binary, Files.readString(installed))
      assertEquals(installed.toAbsolutePath().toString(), getKubectlPath(PropertiesComponent.getInstance()))
      // The stable version is fetched first, then the binary, then its checksum, and nothing else
      // is requested.
      assertEquals(listOf("/release/stable.txt", "/release/v1.31.2/bin/$os/$arch/kubectl", "/release/v1.31.2/bin/$os/$arch/kubectl.sha256"),
                   server.requests)
    }
  }

  @Test
  fun `a binary whose checksum does not match is not installed`() {
    // A 64-character checksum that is not the binary's digest must make install report false.
    serve("0".repeat(64)).use {
      assertFalse(install())
      assertFalse(Files.exists(dir.resolve("bin/kubectl")))
      // Files.list throws if the directory is missing, so this also requires the bin directory to
      // exist while holding no file at all, not even a partial download.
      assertEquals(listOf<Path>(), Files.list(dir.resolve("bin")).use { it.toList() })
    }
  }
}
