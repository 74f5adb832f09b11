/*
 * Checks that a failed download of an external CRD spec returns null and leaves the copy already
 * cached for that URL unchanged. A local HTTP server answers every request with 404, and the
 * cached file is written beforehand where the manager keeps external specs.
 */
package com.intellij.kubernetes

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

class KubernetesSpecManagerTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a failed download of an external CRD spec keeps the copy cached before`() {
    // Port 0 lets the system pick a free port, read back through server.address.port.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange -> exchange.sendResponseHeaders(404, -1); exchange.close() }
    server.start()
    val project = projectWith(dir, emptyMap())
    try {
      val url = "http://127.0.0.1:${server.address.port}/crd.yaml"
      // System dir points into dir/.system through projectWith; the cached file is named by the
      // URL's md5.
      val cached = PathManager.getSystemDir().resolve("kubernetes/specs/crd/external").createDirectories().resolve(url.md5() + ".yaml")
      cached.writeText("kind: CustomResourceDefinition")

      // The request gets a 404, so no file is found or loaded.
      assertNull(runBlocking { project.service<KubernetesSpecManager>().findOrLoadExternalFile(url) })
      assertEquals("kind: CustomResourceDefinition", cached.readText())
    }
    finally {
      server.stop(0)
      Disposer.dispose(project)
    }
  }
}
