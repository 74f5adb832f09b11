package com.intellij.kubernetes.api.config

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException
import java.net.URI
import java.nio.file.Path
import org.yaml.snakeyaml.Yaml

/** One context of a kubeconfig file: its name, cluster, user and namespace, and the file (as a URL) it comes from. */
data class Context(
  val name: String,
  val cluster: String? = null,
  val user: String? = null,
  val namespace: String? = null,
  val kubeConfigUrl: String,
) {
  /** The kubeconfig file on the local disk, or null when it is gone. */
  val kubeConfigFile: VirtualFile?
    get() = runCatching { LocalFileSystem.getInstance().findFileByNioFile(Path.of(URI(kubeConfigUrl))) }.getOrNull()

  override fun toString(): String = name
}

/** A kubeconfig file as read: the file, its parsed content and its current context. */
class KubeConfigFile(val url: String, val content: Map<*, *>) {
  val currentContext: String? get() = content["current-context"] as? String
}

/** The contexts a kubeconfig declares, in file order. */
val KubeConfigFile.contexts: List<Context>
  get() = (content["contexts"] as? List<*>).orEmpty().mapNotNull { entry ->
    val map = entry as? Map<*, *> ?: return@mapNotNull null
    val name = map["name"] as? String ?: return@mapNotNull null
    val ctx = map["context"] as? Map<*, *>
    Context(name, ctx?.get("cluster") as? String, ctx?.get("user") as? String, ctx?.get("namespace") as? String, url)
  }

/** Reads a kubeconfig text; throws IOException when it is not one (no YAML mapping or no contexts list). */
fun parseKubeConfig(text: String, url: String): KubeConfigFile {
  val data = try {
    Yaml().load<Any?>(text)
  }
  catch (e: Exception) {
    throw IOException("Not a kubeconfig: ${e.message}", e)
  }
  val map = data as? Map<*, *> ?: throw IOException("Not a kubeconfig: no mapping at the top")
  if (map["contexts"] !is List<*>) throw IOException("Not a kubeconfig: no contexts")
  return KubeConfigFile(url, map)
}

/** Reads this file as a kubeconfig; throws IOException when it is not one. */
fun VirtualFile.checkConfiguration(): KubeConfigFile = parseKubeConfig(String(contentsToByteArray(), Charsets.UTF_8), toNioPath().toUri().toString())

/** Reads [file] as a kubeconfig; throws IOException when it is not one. */
@JvmName("checkConfigurationOf")
fun checkConfiguration(file: VirtualFile): KubeConfigFile = file.checkConfiguration()
