/*
 * Runs the resource-creation action programmatically, without a real UI event. A target directory
 * is resolved under a read action, preferring the project's base path and falling back to the
 * first content root. The code then builds a data context holding only the project and a synthetic
 * IdeView pinned to that directory, wraps it in an event, and calls update followed by
 * actionPerformed.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.ide.FileSelectInContext
import com.intellij.ide.IdeView
import com.intellij.ide.SelectInManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager

/**
 * Invokes the "Kubernetes.CreateResource" action with the project base directory as the target directory.
 * Elements selected by the action are shown in the Project view and opened in the editor.
 */
suspend fun createResourceFromTemplateAction(project: Project) {
    // Nothing happens when no directory can be resolved or the action is not registered.
    val directory = getPsiDirectoryForProject(project) ?: return
    val action = ActionManager.getInstance().getAction("Kubernetes.CreateResource") ?: return
    val ideView = object : IdeView {
        override fun getDirectories(): Array<PsiDirectory> = arrayOf(directory)
        override fun getOrChooseDirectory(): PsiDirectory = directory
        override fun selectElement(element: PsiElement) {
            val proj = element.project
            val vf = element.containingFile?.virtualFile ?: return
            val selectIn = SelectInManager.getInstance(proj)
            // Only the Project view target is tried, and it selects the file only if canSelect
            // accepts the context. The file is opened in the editor either way, unless the element
            // has no containing file or virtual file.
            selectIn.targetList.find { it.toolWindowId == ToolWindowId.PROJECT_VIEW }?.let { target ->
                val ctx = FileSelectInContext(proj, vf)
                if (target.canSelect(ctx)) target.selectIn(ctx, false)
            }
            FileEditorManager.getInstance(proj).openFile(vf, true)
        }
    }
    val dataContext: DataContext = SimpleDataContext.builder()
        .add(CommonDataKeys.PROJECT, project)
        .add(LangDataKeys.IDE_VIEW, ideView)
        .build()
    // Cloning the template presentation keeps changes that update() makes on this event off the
    // action's shared presentation.
    val event = AnActionEvent.createEvent(
        dataContext,
        action.templatePresentation.clone(),
        ActionPlaces.UNKNOWN,
        ActionUiKind.NONE,
        null
    )
    // update() runs first so the action can prepare its presentation from this data context, but
    // actionPerformed is called without checking the result.
    action.update(event)
    action.actionPerformed(event)
}

/**
 * Returns null when neither the base path nor the first content root maps to a PsiDirectory.
 */
private suspend fun getPsiDirectoryForProject(project: Project): PsiDirectory? = readAction {
    val baseDir = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
    val dirFromBase = baseDir?.let { PsiManager.getInstance(project).findDirectory(it) }
    if (dirFromBase != null) {
        return@readAction dirFromBase
    }
    val contentRoot = ProjectRootManager.getInstance(project).contentRoots.firstOrNull()
    contentRoot?.let { PsiManager.getInstance(project).findDirectory(it) }
}
