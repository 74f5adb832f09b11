package com.intellij.go.performance.escapeAnalysis

import com.intellij.openapi.util.Key
import java.nio.file.Path

/** UserData key marking content closed from a notification. */
internal val CLOSED_FROM_NOTIFICATION: Key<Boolean> = Key.create("go.escape.analysis.closed.from.notification")

/** UserData key marking the loading tab. */
internal val LOADING_TAB: Key<Boolean> = Key.create("go.escape.analysis.loading.tab")

/**
 * Groups analysis output lines by their resolved (normalized) source file path.
 * Paths relative to [packageDir] are resolved against it; absolute paths are
 * made absolute and normalized. Lines without a file path are skipped.
 */
internal fun indexOutputLinesByPath(
  outputLines: List<OutputLine>,
  packageDir: String,
): Map<Path, List<OutputLine>> {
  // An empty package directory gives no base to resolve relative paths against, so nothing is
  // indexed even when lines exist.
  if (outputLines.isEmpty() || packageDir.isEmpty()) return emptyMap()
  // Normalizing once means relative paths like "./a.go" and "a.go" resolve to the same key.
  val packageDirPath = Path.of(packageDir).normalize()
  val result = HashMap<Path, MutableList<OutputLine>>()
  for (line in outputLines) {
    // Lines with a null file path are skipped instead of being indexed.
    val resolvedPath = resolvePath(line.filePath ?: continue, line.isAbsolutePath, packageDirPath)
    // Lines keep their input order within each path's list, since each one is appended in
    // iteration order.
    result.computeIfAbsent(resolvedPath) { ArrayList() }.add(line)
  }
  return result
}

/**
 * Resolves a file path from the compiler output against a known package directory.
 * Absolute paths are normalized; relative paths are resolved against [packageDirPath].
 */
fun resolvePath(filePath: String, isAbsolutePath: Boolean, packageDirPath: Path): Path =
  if (isAbsolutePath) Path.of(filePath).toAbsolutePath().normalize()
  else packageDirPath.resolve(filePath).normalize()
