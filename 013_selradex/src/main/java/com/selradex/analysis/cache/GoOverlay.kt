package com.selradex.analysis.cache

import com.selradex.util.GoUtil
import com.selradex.vgo.VgoUtil
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.platform.eel.fs.EelFileUtils
import com.intellij.platform.eel.provider.asEelPath
import kotlinx.serialization.json.Json
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

private val LOG = Logger.getInstance(GoOverlay::class.java)

private const val OVERLAY_TEMP_DIR_PREFIX = "goland-go-analysis-overlay-"
private const val OVERLAY_JSON_NAME = "overlay.json"

/**
 * The unsaved editor contents of a package's module, for `go -overlay`: each document is copied under a temporary
 * module root, and [jsonPath] maps every file to its copy. [close] deletes the copies.
 */
class GoOverlay private constructor(
  /** The overlay JSON to pass with `-overlay`; null when no document is unsaved. */
  val jsonPath: String?,
  private val tempDir: Path?,
  private val moduleRootCommandPath: String?,
) : AutoCloseable {
  /** Maps paths `go` reports under the temporary module root back onto the module root. */
  fun targetPathReplacer(): (String) -> String =
    if (moduleRootCommandPath == null) { path -> path } else createTargetPathReplacer(moduleRootCommandPath)

  override fun close() {
    tempDir?.let(::cleanupTempDirectory)
  }

  companion object {
    private val EMPTY = GoOverlay(null, null, null)

    /** The overlay of the unsaved documents of [packagePath]'s module; an empty one when it has no Go module. */
    suspend fun create(project: Project, packagePath: Path): GoOverlay {
      val input = collectOverlayInput(project, packagePath) ?: return EMPTY
      return write(input)
    }

    /** Writes the copies of [input]'s documents and the overlay JSON into a new temporary directory. */
    internal fun write(input: GoOverlayInput): GoOverlay {
      val moduleRootCommandPath = input.moduleRootPath.toCommandPath()
      if (input.documents.isEmpty()) return GoOverlay(null, null, moduleRootCommandPath)
      val tempDir = Files.createTempDirectory(OVERLAY_TEMP_DIR_PREFIX)
      try {
        val replacements = input.documents.map { document ->
          val replacement = document.replacementPath(tempDir, input.moduleRootPath)
          Files.createDirectories(replacement.parent)
          Files.writeString(replacement, document.text)
          GoOverlayReplacement(document.targetCommandPath, replacement.toCommandPath())
        }
        val json = tempDir.resolve(OVERLAY_JSON_NAME)
        val file = GoOverlayFile(replacements.associate { it.targetCommandPath to it.replacementCommandPath })
        Files.writeString(json, Json.encodeToString(GoOverlayFile.serializer(), file))
        return GoOverlay(json.toCommandPath(), tempDir, moduleRootCommandPath)
      }
      catch (e: IOException) {
        cleanupTempDirectory(tempDir)
        throw e
      }
    }

    /** Maps paths `go` reports for an overlaid copy of the module at [moduleRoot] back onto it. */
    fun targetPathReplacer(moduleRoot: Path): (String) -> String = createTargetPathReplacer(moduleRoot.toCommandPath())
  }
}

/**
 * Collects unsaved editor documents that belong to the module containing [packagePath].
 *
 * The helper returns `null` when the package cannot be mapped to a Go module. Empty document lists are valid.
 */
internal suspend fun collectOverlayInput(project: Project, packagePath: Path): GoOverlayInput? = readAction {
  val file = VirtualFileManager.getInstance().findFileByNioPath(packagePath) ?: return@readAction null
  val module = ModuleUtilCore.findModuleForFile(file, project) ?: return@readAction null
  val moduleRootPath = VgoUtil.findModuleRootSkippingVendor(module, file)?.toNioPathOrNull()?.toAbsolutePath()?.normalize() ?: return@readAction null
  val documentManager = FileDocumentManager.getInstance()
  // Only module sources are taken, no Go SDK or library files.
  val scope = GoUtil.moduleScopeWithoutLibraries(project, module)
  val documents = documentManager.unsavedDocuments.mapNotNull document@{ document ->
    val sourceFile = documentManager.getFile(document) ?: return@document null
    if (!sourceFile.isValid || !scope.contains(sourceFile)) {
      return@document null
    }
    val targetPath = sourceFile.toNioPathOrNull()?.toAbsolutePath()?.normalize() ?: return@document null
    // Files in the scope but outside this module root are dropped so relativize in replacementPath
    // never yields "..".
    if (!targetPath.startsWith(moduleRootPath)) {
      return@document null
    }
    GoOverlayDocument(targetPath, targetPath.toCommandPath(), document.text)
  }
  GoOverlayInput(moduleRootPath, documents)
}

/**
 * Returns the absolute, normalized path converted to the Eel path format used for command-line arguments.
 */
internal fun Path.toCommandPath(): String {
  return toAbsolutePath().normalize().asEelPath().toString()
}

/**
 * Maps a target file path under the module root into its location under [tempDir].
 */
internal fun GoOverlayDocument.replacementPath(tempDir: Path, moduleRootPath: Path): Path {
  // Both paths are expected absolute and normalized, as collectOverlayInput produces them.
  return tempDir.resolve(moduleRootPath.relativize(targetPath))
}

/**
 * Creates a path replacer that remaps file paths emitted for an overlaid temporary module.
 *
 * The first path that contains the temporary module root stores its command path, subsequent calls replace only that
 * prefix with [moduleRootCommandPath]. Paths outside the temporary module root are left unchanged.
 */
internal fun createTargetPathReplacer(moduleRootCommandPath: String): (String) -> String {
  var overlayRootCommandPath: String? = null
  return { path ->
    if (overlayRootCommandPath == null) {
      overlayRootCommandPath = path.extractOverlayRootCommandPath()
    }
    path.replaceCommandPathPrefix(overlayRootCommandPath, moduleRootCommandPath)
  }
}

/**
 * Extracts the command path for the temporary overlay module root from an overlaid file path.
 */
private fun String.extractOverlayRootCommandPath(): String? {
  // The prefix is searched anywhere in the path, so the temporary directory may sit under any
  // parent, but it must start a path segment.
  val startIndex = indexOf(OVERLAY_TEMP_DIR_PREFIX)
  if (startIndex == -1) {
    return null
  }
  val separator = commandPathSeparator()
  if (startIndex > 0 && this[startIndex - 1] != separator) {
    return null
  }

  // The root command path ends at the first separator after the prefix, e.g.
  // "/tmp/goland-go-analysis-overlay-12/a.go" gives "/tmp/goland-go-analysis-overlay-12".
  val rootDirNameEnd = indexOf(separator, startIndex + OVERLAY_TEMP_DIR_PREFIX.length)
  return if (rootDirNameEnd == -1) null else substring(0, rootDirNameEnd)
}

private fun String.commandPathSeparator(): Char {
  // A path with no '/' is taken as Windows-style, since command paths may come from another
  // machine's format.
  return if (contains('/')) '/' else '\\'
}

/**
 * Replaces a command path prefix without depending on the path format of the current JVM.
 */
private fun String.replaceCommandPathPrefix(oldPrefix: String?, newPrefix: String): String {
  if (oldPrefix == null) return this
  if (!startsWith(oldPrefix)) return this
  // An exact match means the path is the overlay root itself.
  if (length == oldPrefix.length) return newPrefix
  // The character after the prefix must be a separator, so a sibling such as "<root>-x" is not
  // rewritten.
  val separator = this[oldPrefix.length]
  if (separator != '/' && separator != '\\') return this
  return newPrefix + substring(oldPrefix.length)
}

/**
 * Deletes the temporary copy used for unsaved editor contents.
 */
internal fun cleanupTempDirectory(tempDir: Path) {
  // Failure to delete is only logged, so cleanup never breaks the analysis.
  try {
    EelFileUtils.deleteRecursively(tempDir)
  }
  catch (e: Exception) {
    LOG.warn("Failed to delete Go overlay temporary directory: $tempDir", e)
  }
}
