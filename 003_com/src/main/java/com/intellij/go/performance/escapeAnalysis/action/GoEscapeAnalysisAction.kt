/*
 * Runs escape analysis on the package directory of the Go file open in the editor. update enables
 * the action only when a project, a file and an editor are all present, the file is Go by file
 * type or by its PSI, and its module is a Go module. actionPerformed first saves the file's
 * pending edits. It then resolves the module and its Go SDK and hands the parent directory and the
 * SDK's go executable to the project's GoEscapeAnalysisService, together with a
 * GoEscapeAnalysisCommandRunner.
 */
package com.intellij.go.performance.escapeAnalysis.action

import com.selradex.GoFileType
import com.selradex.psi.GoFile
import com.selradex.sdk.GoSdkService
import com.selradex.util.GoUtil
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

private val LOG = Logger.getInstance(GoEscapeAnalysisAction::class.java)

internal class GoEscapeAnalysisAction : DumbAwareAction() {
    // update resolves PSI and looks up the module, so it runs on a background thread rather than
    // the UI thread.
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE)
        val editor = e.getData(CommonDataKeys.EDITOR)

        val enabled = project != null && file != null && editor != null
                && isGoFile(project, file)
                && GoSdkService.getInstance(project).isGoModule(ModuleUtilCore.findModuleForFile(file, project))

        e.presentation.isEnabled = enabled
    }

    private fun isGoFile(project: Project, file: VirtualFile): Boolean {
        // The cheap file-type check runs first; the PSI lookup also accepts files the registry
        // does not map to the Go type but whose parsed PSI is a GoFile.
        return FileTypeRegistry.getInstance().isFileOfType(file, GoFileType.INSTANCE) ||
                PsiManager.getInstance(project).findFile(file) is GoFile
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val goFile = e.getData(CommonDataKeys.PSI_FILE) as? GoFile ?: return

        val document = FileDocumentManager.getInstance().getDocument(file)
        // Saving first means the analysis command, which works from the package directory, sees
        // the editor's current text rather than stale contents on disk.
        if (document != null && FileDocumentManager.getInstance().isDocumentUnsaved(document)) {
            FileDocumentManager.getInstance().saveDocument(document)
        }

        // Each failed lookup ends the action with at most a log entry and nothing shown to the
        // user.
        val module = GoUtil.module(goFile) ?: run {
            LOG.debug("No module found for file ${file.name}")
            return
        }

        val sdk = GoSdkService.getInstance(project).getSdk(module)
        if (!sdk.isValid) {
            LOG.warn("Invalid Go SDK for module ${module.name}")
            return
        }

        // The file's parent directory is the analysed package, and its path and name become the
        // command parameters.
        val packageDir = file.parent ?: return

        val analysisService = project.service<GoEscapeAnalysisService>()
        val runner = project.service<GoEscapeAnalysisCommandRunner>()
        analysisService.startAnalysis(
            runner,
            GoEscapeAnalysisCommandParams(
                project = project,
                module = module,
                packageDirPath = packageDir.path,
                packageDirName = packageDir.name,
                goExecutablePath = sdk.executable?.path ?: "go",
                enabledCategories = project.service<GoEscapeAnalysisService>().getEnabledCategoryTypes()
            )
        )
    }
}
