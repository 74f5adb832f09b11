// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.library

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import it.unimi.dsi.fastutil.ints.IntSet
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.name

/**
 * The lib.*.d.ts files of a TypeScript package's lib folder. The bundled one lies in the folder of the
 * `typescript.bundled.dir` system property. A lib pulls in the libs it names in its
 * `/// <reference lib="…" />` lines.
 */
class TypeScriptLibraries(val libDirectory: Path? = bundledLibDirectory(), val isBundled: Boolean = true) {
  private val fileNames: List<String> =
    if (libDirectory != null && libDirectory.isDirectory())
      Files.list(libDirectory).use { s -> s.map { it.name }.filter { it.startsWith("lib.") && it.endsWith(".d.ts") }.sorted().toList() }
    else emptyList()

  /** Changes when the lib folder or its file list does. */
  val modificationId: Long = ((libDirectory?.toString()?.hashCode() ?: 0).toLong() shl 32) + fileNames.hashCode()

  val isValid: Boolean get() = libDirectory != null && libDirectory.isDirectory()

  val allLibs: Collection<VirtualFile> get() = fileNames.mapNotNull(::findFile)

  val filesToRefresh: Collection<VirtualFile> get() = allLibs

  val allIds: IntSet get() = IntOpenHashSet(allLibs.map { it.path.hashCode() })

  /** A fresh instance over the same folder, reading it again. */
  fun copy(): TypeScriptLibraries? = TypeScriptLibraries(libDirectory, isBundled)

  fun includeFile(file: VirtualFile): Boolean =
    libDirectory != null && file.parent?.path == libDirectory.toString().replace('\\', '/') && includeFileWithName(file.name)

  fun includeFileWithName(fileName: String): Boolean = fileName in fileNames

  /** The file of a lib by its short name, e.g. "dom" for lib.dom.d.ts. */
  fun getLibraryByName(shortLibraryName: String): VirtualFile? = findFile("lib.$shortLibraryName.d.ts")

  /** The lib named in a "lib" option and every lib it references. */
  fun getLibraries(project: Project, libName: String): Collection<VirtualFile> = withReferences("lib.${libName.lowercase()}.d.ts")

  /** The default lib of [target] (ES5 when null) and every lib it references. */
  fun getLibsForTarget(project: Project, target: LanguageTarget?): Set<VirtualFile> =
    withReferences((target ?: LanguageTarget.ES5).defaultLibFileName)

  private fun withReferences(fileName: String): Set<VirtualFile> {
    val result = LinkedHashSet<VirtualFile>()
    val queue = ArrayDeque(listOf(fileName))
    while (queue.isNotEmpty()) {
      val file = findFile(queue.removeFirst()) ?: continue
      if (!result.add(file)) continue
      REFERENCE_LIB.findAll(String(file.contentsToByteArray(), Charsets.UTF_8)).forEach { queue.add("lib.${it.groupValues[1].lowercase()}.d.ts") }
    }
    return result
  }

  private fun findFile(fileName: String): VirtualFile? =
    if (libDirectory == null || fileName !in fileNames) null
    else LocalFileSystem.getInstance().findFileByPath(libDirectory.resolve(fileName).toString())

  private companion object {
    val REFERENCE_LIB = Regex("""^///\s*<reference\s+lib\s*=\s*["']([^"']+)["']""", RegexOption.MULTILINE)

    fun bundledLibDirectory(): Path? = System.getProperty("typescript.bundled.dir")?.takeIf { it.isNotEmpty() }?.let { Path.of(it, "lib") }
  }
}

/** The libraries of the project's own TypeScript package when it has a lib folder, else [bundled]. */
fun getLibraryCandidate(project: Project, bundled: TypeScriptLibraries): TypeScriptLibraries {
  val libDirectory = Path.of(TypeScriptServiceDirectoryWatcher.getService(project).calcServiceDirectory(), "lib")
  if (libDirectory == bundled.libDirectory || !Files.isRegularFile(libDirectory.resolve("lib.d.ts"))) return bundled
  return TypeScriptLibraries(libDirectory, false)
}
