package com.intellij.go.performance.profiler.lineHints

import com.intellij.go.performance.profiler.pprof.GoPprofFileResolver
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project

/**
 * Maps file paths from the current project VFS to the file paths mentioned in the pprof file.
 *
 * During profiling, file paths are saved according to the field GOPATH go caller at profiling.
 * The user's current GOPATH may be different (or we may have several projects using different GOPATH folders),
 * and the resolution of these file paths must be done in a per-project mode.
 */
class GoPprofFileMapper(private val resolvedFilesMap: Map<String, String>) {
  /**
   * Maps the given local file path to the corresponding file path referenced in the pprof profile.
   *
   * @param vFilePath the local file path of a resolved project file.
   * @return the corresponding file path from the pprof profile, or null if it cannot be mapped.
   */
  fun mapAbsoluteFilePath(vFilePath: String): String? {
    // Returns null for any file that no pprof path resolved to, including files outside the
    // project.
    return resolvedFilesMap[vFilePath]
  }
}

suspend fun createPprofFileMapper(project: Project, pprofPaths: Set<String>): GoPprofFileMapper {
  val resolvedFilesMap = buildMap {
    for (path in pprofPaths) {
      // Each resolution runs in its own read action; pprof paths that do not resolve to a project
      // file are skipped.
      val fileInProject = readAction { GoPprofFileResolver.resolve(project, path) } ?: continue
      // Keyed by the local path, so if two pprof paths resolve to the same file, the later one
      // wins.
      put(fileInProject.path, path)
    }
  }
  return GoPprofFileMapper(resolvedFilesMap)
}
