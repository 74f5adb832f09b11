// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.config

import com.google.gson.JsonParser
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/**
 * Resolves import paths the way TypeScript's node resolution does for files: relative and absolute paths with
 * the script extensions or an index file, bare names through node_modules folders upwards (types, typings or
 * main of package.json, else index.d.ts).
 */
class JSImportResolver {
  fun resolve(path: String, contextFile: VirtualFile): VirtualFile? {
    val dir = if (contextFile.isDirectory) contextFile else contextFile.parent ?: return null
    if (path.startsWith("./") || path.startsWith("../") || path == "." || path == "..") {
      return resolveAsFileOrDirectory("${dir.path}/$path")
    }
    if (path.startsWith("/")) return resolveAsFileOrDirectory(path)
    var current: VirtualFile? = dir
    while (current != null) {
      val moduleDir = current.findChild("node_modules")?.findFileByRelativePath(path)
      if (moduleDir != null) {
        if (!moduleDir.isDirectory) return moduleDir
        val packageJson = moduleDir.findChild("package.json")
        val entry = packageJson?.let(::entryOf)
        if (entry != null) resolveAsFileOrDirectory("${moduleDir.path}/$entry")?.let { return it }
        return resolveAsFileOrDirectory(moduleDir.path)
      }
      resolveAsFileOrDirectory("${current.path}/node_modules/$path")?.let { return it }
      current = current.parent
    }
    return null
  }

  /** The types, typings or main entry of a package.json. */
  private fun entryOf(packageJson: VirtualFile): String? = runCatching {
    val json = JsonParser.parseString(String(packageJson.contentsToByteArray(), Charsets.UTF_8)).asJsonObject
    listOf("types", "typings", "main").firstNotNullOfOrNull { key -> json.get(key)?.takeIf { it.isJsonPrimitive }?.asString }
  }.getOrNull()

  private fun resolveAsFileOrDirectory(path: String): VirtualFile? {
    val fs = LocalFileSystem.getInstance()
    val normalized = java.nio.file.Path.of(path).normalize().toString()
    fs.findFileByPath(normalized)?.takeIf { !it.isDirectory }?.let { return it }
    val withoutJsExtension = JS_EXTENSION.replace(normalized, "")
    for (extension in EXTENSIONS) {
      fs.findFileByPath(withoutJsExtension + extension)?.takeIf { !it.isDirectory }?.let { return it }
    }
    for (extension in EXTENSIONS) {
      fs.findFileByPath("$normalized/index$extension")?.takeIf { !it.isDirectory }?.let { return it }
    }
    return null
  }

  /** Feeds [processor] every script file under the scope's roots that the scope holds (node_modules left out). */
  fun processAllFilesInScope(scope: GlobalSearchScope, processor: Processor<in VirtualFile>): Boolean {
    val queue = ArrayDeque(scope.roots.toList())
    while (queue.isNotEmpty()) {
      val file = queue.removeFirst()
      if (file.isDirectory) {
        if (file.name != "node_modules") queue.addAll(file.children)
      }
      else if (EXTENSIONS.any { file.name.endsWith(it) } && scope.contains(file) && !processor.process(file)) {
        return false
      }
    }
    return true
  }

  private companion object {
    val EXTENSIONS = listOf(".ts", ".tsx", ".d.ts", ".mts", ".cts", ".js", ".jsx", ".mjs", ".cjs")
    val JS_EXTENSION = Regex("\\.(js|jsx|mjs|cjs)$")
  }
}
