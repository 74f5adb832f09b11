package com.intellij.go.performance.profiler.pprof

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.nio.file.Paths

/**
 * Finds the project file a pprof file name stands for. A profile names files as they were on the
 * profiled machine (an absolute path there, or a module path such as
 * "example.com/app/server/main.go"), so a path that does not exist here is matched by its longest
 * tail that exists under the project folder.
 */
object GoPprofFileResolver {
  fun resolve(project: Project, filename: String): VirtualFile? {
    if (filename.isEmpty()) return null
    val fs = LocalFileSystem.getInstance()
    val asIs = try { Paths.get(filename) } catch (_: InvalidPathException) { return null }
    if (asIs.isAbsolute) fs.findFileByNioFile(asIs)?.takeIf { !it.isDirectory }?.let { return it }
    val base = project.basePath?.let { Path.of(it) } ?: return null
    val segments = filename.replace('\\', '/').split('/').filter { it.isNotEmpty() }
    for (start in segments.indices) {
      val candidate = base.resolve(segments.subList(start, segments.size).joinToString("/"))
      fs.findFileByNioFile(candidate)?.takeIf { !it.isDirectory }?.let { return it }
    }
    return null
  }
}
