/*
 * Runs `go fmt` from the editor and for callers that pass their own files. The action is enabled
 * only when there is a project and a Go PSI file. It forwards that one file to `doSomething` with
 * a callback that does nothing. `doSomething` saves all documents and groups the files by parent
 * directory. For each directory it runs one synchronous `go fmt` task and reports the result. It
 * then refreshes those files in the VFS and returns whether every run succeeded.
 */
package com.selradex.actions.tool

import com.selradex.psi.GoFile
import com.selradex.util.GoExecutor
import com.selradex.util.GoUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

/** Formats Go files with `go fmt`. */
class GoFmtFileAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.PSI_FILE) is GoFile
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(CommonDataKeys.PSI_FILE) as? GoFile ?: return
    val virtualFile = file.virtualFile ?: return
    // The returned success flag and the per-run results are both ignored here.
    doSomething(listOf(virtualFile), GoUtil.module(file), project, "Go fmt", true) {}
  }

  /**
   * Saves [files] and runs `go fmt` on them in their directory, one run per directory, handing each run's result to
   * [onFinish]; true when every run succeeded. Runs on the calling thread.
   */
  fun doSomething(files: List<VirtualFile>, module: Module?, project: Project, title: String, withProgress: Boolean,
                  onFinish: (GoExecutor.ExecutionResult) -> Unit): Boolean {
    // `go fmt` reads and rewrites files on disk, so unsaved editor changes are written out first.
    FileDocumentManager.getInstance().saveAllDocuments()
    var succeeded = true
    // Files with no parent are dropped. For example, a/x.go, a/y.go and b/z.go give two runs, for
    // a and b, in first-seen order.
    for ((dir, dirFiles) in files.filter { it.parent != null }.groupBy { it.parent!! }) {
      var result: GoExecutor.ExecutionResult? = null
      // Arguments are bare file names, which resolve against the working directory set below.
      val task = GoExecutor.`in`(project, module)
        .withPresentableName(title)
        .withParameters("fmt")
        .withParameters(dirFiles.map { it.name })
        .withWorkDirectory(dir.path)
        .createTask(withProgress, true, null, null, null) { result = it }
      // `createTask` may return null. Otherwise the task runs on this thread, and its callback
      // fills `result`.
      task?.runWith(ProgressIndicatorBase())
      // When no task was created or the callback never ran, the run counts as FAILED with a null
      // payload.
      val finished = result ?: GoExecutor.ExecutionResult(GoExecutor.ExecutionResult.Status.FAILED, null)
      // A failure clears the flag, but the loop still formats the remaining directories.
      if (finished.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) succeeded = false
      onFinish(finished)
      // Refreshes only these files, synchronously and without recursion, so the VFS sees the
      // rewritten content.
      VfsUtil.markDirtyAndRefresh(false, false, false, *dirFiles.toTypedArray())
    }
    return succeeded
  }
}
