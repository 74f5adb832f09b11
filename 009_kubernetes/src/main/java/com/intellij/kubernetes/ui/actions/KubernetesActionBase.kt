package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Base class for kubernetes/helm related actions
 */
abstract class KubernetesActionBase : AnAction() {
    /**
     * Holds the project and the file the action applies to; both are non-null.
     */
    protected class ActionContext constructor(val project: Project, val currentFile: VirtualFile)

    /**
     * update runs on a background thread, so isApplicable and isEnabled must not need the EDT.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val context = getContext(e)
        val visible = context != null && isApplicable(context)
        e.presentation.isVisible = visible
        // A hidden action is always disabled; isEnabled is only consulted once isApplicable has
        // passed.
        e.presentation.isEnabled = visible && context?.let { isEnabled(it) } ?: false
    }

    /**
     * Check if action is available on the current file. May be invoked in BGT.
     */
    protected abstract fun isApplicable(context: ActionContext): Boolean
    /**
     * Check if action is enabled on the current file. May be invoked in BGT.
     */
    protected abstract fun isEnabled(context: ActionContext): Boolean
    protected fun getContext(e: AnActionEvent): ActionContext? {
        val project = e.project ?: return null
        // Falls back to the PSI file's virtual file when the event carries no virtual file; with
        // neither, or with no project, the action gets no context.
        val currentFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
            ?: e.getData(CommonDataKeys.PSI_FILE)?.getVfsFile()
            ?: return null
        return ActionContext(project, currentFile)
    }
}
