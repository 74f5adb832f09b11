/*
 * Builds loggers routed by category and turns values, paths and stack traces into short strings
 * for log messages. Items go through toDebugString, which defers to DebugLoggable, treats
 * VirtualFiles and Strings as paths, and falls back to toString. Paths become project-relative
 * when under the project base; otherwise a leading user home is shortened to '~'. Stack traces can
 * be limited to frames in the selradex packages outside the log package, and cut to a frame limit.
 */
package com.selradex.log

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.util.SystemProperties
import java.lang.invoke.MethodHandles
import kotlin.jvm.JvmOverloads
import org.jetbrains.annotations.ApiStatus

private const val DEFAULT_STACKTRACE_LIMIT = 10
private const val SELRADEX_PACKAGE_PREFIX = "com.selradex."
private const val SELRADEX_LOG_PACKAGE_PREFIX = "com.selradex.log."

/**
 * Name is the category plus the class name, e.g. "#go-resolve.com.selradex.Foo".
 */
fun logger(category: String, clazz: Class<*>): Logger = Logger.getInstance("$category.${clazz.name}")

/**
 * Creates a logger using the category and class of the *call site*.
 * This is useful when all logs from a file should be routed to a single category.
 */
@ApiStatus.Internal
inline fun fileLogger(category: String): Logger {
  // Because the function is inline, this lookup runs in the caller's body, so it yields the
  // calling class.
  val clazz = MethodHandles.lookup().lookupClass()
  return Logger.getInstance("$category.${clazz.name}")
}

@JvmOverloads
fun logItems(items: Collection<Any?>, sort: Boolean = true, project: Project? = null): String {
    return when (items.size) {
        0 -> "[]"
        // One item stays on the same line; several start on a new line, one per line, sorted as
        // strings when sort is set.
        1 -> items.first().toDebugString(project)
        else -> "\n" + items
            .let { if (sort) it.map { i -> i.toDebugString(project) }.sorted().joinToString("\n") else it.joinToString("\n") { i -> i.toDebugString(project) } }
    }
}

private fun Any?.toDebugString(project: Project? = null): String = when (this) {
    is DebugLoggable -> debugString(project)
    is VirtualFile   -> logPath(this, project)
    is String        -> logPath(this, project)
    else             -> "$this"
}

@JvmOverloads
fun logPath(file: VirtualFile?, project: Project? = null): String {
    if (file == null) return "<null>"
    // Null when there is no project or its base path cannot be found in the file's own file
    // system.
    val projectDir = project?.basePath?.let { file.fileSystem.findFileByPath(it) }
    return if (projectDir != null) {
        val rel = VfsUtilCore.getRelativePath(file, projectDir)
        // A null relative path means the file is outside the project dir; an empty one means it is
        // the dir itself, shown as '.'.
        rel?.ifEmpty { "." } ?: shortenWithHome(file.path)
    } else {
        shortenWithHome(file.path)
    }
}

@JvmOverloads
fun logPath(path: String?, project: Project? = null): String {
    if (path == null) return "<null>"
    val actualPath = if (path.startsWith("file://")) VfsUtilCore.urlToPath(path) else path
    val base = project?.basePath
    return if (base != null && (actualPath == base || actualPath.startsWith(base.removeSuffix("/") + "/"))) {
        // Prefix check on whole path segments: with base /p, /p/a/b becomes a/b and /p itself becomes ".".
        actualPath.removePrefix(base).removePrefix("/").ifEmpty { "." }
    } else {
        shortenWithHome(actualPath)
    }
}

@JvmOverloads
fun logPath(url: VirtualFileUrl?, project: Project? = null): String {
    if (url == null) return "<null>"
    return logPath(url.presentableUrl, project)
}

private fun shortenWithHome(path: String): String {
    val home = SystemProperties.getUserHome()
    // Example: with home /home/u, /home/u/go/bin becomes ~/go/bin.
    return if (path.startsWith(home)) "~" + path.removePrefix(home) else path
}

private fun formatFrames(stackTrace: Array<StackTraceElement>, limit: Int, filterToSelradex: Boolean): String {
  val frames = if (filterToSelradex) {
    // Leaves out frames of this log package, so helpers such as logStacktrace and formatFrames are
    // not shown.
    stackTrace.filter { it.className.startsWith(SELRADEX_PACKAGE_PREFIX) && !it.className.startsWith(SELRADEX_LOG_PACKAGE_PREFIX) }
  } else {
    stackTrace.asList()
  }
  return buildString {
    frames.take(limit).forEach { append("\n\tat $it") }
    // Example: 14 frames with limit 10 give ten 'at' lines followed by '... 4 more'.
    if (frames.size > limit) {
      append("\n\t... ${frames.size - limit} more")
    }
  }
}

@JvmOverloads
fun logStacktrace(filterToSelradex: Boolean = true, limit: Int = DEFAULT_STACKTRACE_LIMIT): String {
  val stackTrace = Thread.currentThread().stackTrace
  return formatFrames(stackTrace, limit, filterToSelradex)
}

@JvmOverloads
fun logException(exception: Throwable, filterToSelradex: Boolean = true, limit: Int = DEFAULT_STACKTRACE_LIMIT): String {
  val stackTrace = exception.stackTrace
  return "$exception${formatFrames(stackTrace, limit, filterToSelradex)}"
}
