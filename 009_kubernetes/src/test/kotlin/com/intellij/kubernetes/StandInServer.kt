package com.intellij.kubernetes

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * A stand-in for a cluster's API server or a download server: serves on 127.0.0.1 the files of
 * [root] by their path under it (a folder by its `index` file; 404 for others) and records each
 * request's path and query; a `follow=true` request (a followed log) gets the file's bytes as they
 * are written to it, until the server closes.
 */
class StandInServer(private val root: Path) : AutoCloseable {
  val requests = CopyOnWriteArrayList<String>()
  private val handlers = Executors.newCachedThreadPool()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
    executor = handlers
    createContext("/") { exchange ->
      requests += exchange.requestURI.rawPath + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
      val file = root.resolve(exchange.requestURI.path.removePrefix("/")).let { if (Files.isDirectory(it)) it.resolve("index") else it }
      if (Files.isRegularFile(file) && "follow=true" in exchange.requestURI.query.orEmpty().split('&')) {
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { out ->
          var sent = 0
          do {
            val bytes = Files.readAllBytes(file)
            out.write(bytes, sent, bytes.size - sent)
            out.flush()
            sent = bytes.size
          } while (runCatching { Thread.sleep(50) }.isSuccess)
        }
      }
      else if (Files.isRegularFile(file)) {
        val bytes = Files.readAllBytes(file)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
      }
      else {
        exchange.sendResponseHeaders(404, -1)
        exchange.close()
      }
    }
    start()
  }

  val port: Int get() = server.address.port

  override fun close() {
    server.stop(0)
    handlers.shutdownNow()
  }
}

/** Writes the files (path under [root] to text) and gives [root]. */
fun files(root: Path, vararg files: Pair<String, String>): Path {
  for ((path, text) in files) {
    val file = root.resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }
  return root
}
