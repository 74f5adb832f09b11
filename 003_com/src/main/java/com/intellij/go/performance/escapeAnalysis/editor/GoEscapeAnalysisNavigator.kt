/*
 * Application-level service that moves the editor to escape analysis results. Each path-based
 * method resolves the path string through findVirtualFile. If the path doesn't resolve, the method
 * silently returns, and canNavigateToFile lets callers check that beforehand. A line/column or
 * offset then opens a focused text editor, while the editor overload only moves the caret of an
 * already open editor. navigateToDetail skips the editor and hands the compiler detail to the
 * project-level GoEscapeAnalysisService.
 */
package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.asNioPath
import com.intellij.platform.eel.provider.getEelDescriptor

/**
 * Navigates to escape analysis event locations in the editor.
 */
@Service(Service.Level.APP)
class GoEscapeAnalysisNavigator {
    fun navigateToLocation(project: Project, filePath: String, line: Int, column: Int) {
        val vf = findVirtualFile(project, filePath) ?: return
        // Incoming lines and columns are 1-based; OpenFileDescriptor expects 0-based ones
        val ofd = OpenFileDescriptor(project, vf, line - 1, column - 1)
        FileEditorManager.getInstance(project).openTextEditor(ofd, true)
    }

    fun navigateToOffset(editor: Editor, offset: Int) {
        // The caret must move first, because scrollToCaret centers the view on the caret's current
        // position.
        editor.caretModel.moveToOffset(offset)
        editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
    }

    fun navigateToOffset(project: Project, filePath: String, offset: Int) {
        // Offsets are used as given, with no 1-based adjustment, unlike navigateToLocation.
        val vf = findVirtualFile(project, filePath) ?: return
        val ofd = OpenFileDescriptor(project, vf, offset)
        FileEditorManager.getInstance(project).openTextEditor(ofd, true)
    }

    fun canNavigateToFile(project: Project, filePath: String): Boolean {
        return findVirtualFile(project, filePath) != null
    }

    fun navigateToDetail(project: Project, detail: String) {
        project.service<GoEscapeAnalysisService>().navigateToLine(detail)
    }

    private fun findVirtualFile(project: Project, filePath: String): VirtualFile? {
        // The path is parsed against the project's Eel descriptor, so it is read in the project's
        // environment before becoming a NIO path.
        val nioPath = EelPath.parse(filePath, project.getEelDescriptor()).asNioPath()
        // Null here means there is nowhere to go, and every caller treats it that way.
        return VirtualFileManager.getInstance().findFileByNioPath(nioPath)
    }
}
