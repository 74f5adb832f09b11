/*
 * Opens a profiled file at a line: the filename is resolved to a file under a read action, and the
 * editor is then opened on the EDT.
 */
package com.intellij.go.performance.profiler.viewer.common

import com.intellij.go.performance.profiler.pprof.GoPprofFileResolver
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val ZERO_BASED_LINE_OFFSET = -1
private const val FIRST_COLUMN = 0

internal suspend fun navigateToGoSource(project: Project, filename: String, startLine: Long, requestFocus: Boolean) {
    if (filename.isEmpty()) return
    val file = readAction {
        GoPprofFileResolver.resolve(project, filename)
    } ?: return
    val offset = (startLine + ZERO_BASED_LINE_OFFSET).toInt()
    withContext(Dispatchers.EDT) {
        OpenFileDescriptor(project, file, offset, FIRST_COLUMN).navigate(requestFocus)
    }
}
