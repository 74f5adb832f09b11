/*
 * Base for actions that run a Helm CLI command on a chart through the project's
 * HelmExecutionManager. actionPerformed builds an execution request. Only if one results does it
 * save all documents and hand the request to the subclass's performInBackground. For subclasses
 * that depend on manual configuration, the effective parameters are collected under modal
 * progress, and the parameters dialog may be shown. Other subclasses send empty parameters. The
 * action is disabled while the execution manager is busy.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.chart.EffectiveHelmParameters
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmCommandParametersDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import org.jetbrains.annotations.Nls

/**
 * taskTitle is used both as the execution request title and as the dialog's command title.
 */
abstract class HelmCliActionBase(
    @Nls val taskTitle: String,
    private val dependsOnManualConfiguration: Boolean
) : HelmChartActionBase() {

    protected abstract fun getHelmCommand(ctx: ActionContext): List<String>

    override fun actionPerformed(e: AnActionEvent) {
        val context = getContext(e) ?: return
        createExecutionRequest(context)
            ?.also {
                // Saving first means the Helm process reads the editor's current contents from
                // disk rather than stale files.
                FileDocumentManager.getInstance().saveAllDocuments()
                val executionManager = context.project.getService(HelmExecutionManager::class.java)
                performInBackground(context, executionManager, it)
            }
    }

    override fun isEnabled(context: ActionContext): Boolean =
        !context.project.getService(HelmExecutionManager::class.java).isBusy

    protected abstract fun performInBackground(
        context: ActionContext,
        executionManager: HelmExecutionManager,
        request: HelmExecutionManager.ExecutionRequest
    )

    /**
     * Returns null, so nothing runs, when no chart is found, the dialog is cancelled, or the
     * chart's base directory has no parent.
     */
    private fun createExecutionRequest(context: ActionContext): HelmExecutionManager.ExecutionRequest? {
        val chart = getChart(context) ?: return null
        val parameters = if (dependsOnManualConfiguration) {
            val effectiveHelmParams = runWithModalProgressBlocking(
                owner = context.project,
                title = KubernetesBundle.message("Helm.collect.chart.effective.params.before.action.title")
            ) {
                chart.effectiveHelmParameters
            }
            val chartParameters = KubernetesProjectSettings.getInstance(context.project).getHelmParameters(chart.baseDir)
            // The dialog is shown unless the chart's saved settings turn it off; cancelling aborts the action
            (if (chartParameters == null || chartParameters.showConfigDialog) {
                HelmCommandParametersDialog(
                    project = context.project,
                    chart = chart,
                    commandTitle = taskTitle,
                    effectiveHelmParams = effectiveHelmParams
                )
                    .let { cfgDialog ->
                        if (!cfgDialog.showAndGet()) return null
                        cfgDialog.helmParameters
                    }
            } else {
                // When the dialog is skipped, or it yields null parameters, the effective
                // parameters collected above are sent instead.
                null
            }) ?: effectiveHelmParams
        } else {
            EffectiveHelmParameters.EMPTY_PARAMETERS
        }
        // The command runs from the chart's parent directory with the chart folder name as its
        // argument. For example, a base directory /work/mychart gives working directory /work and
        // argument "mychart".
        val chartDirectory = chart.baseDir.parent ?: return null
        return HelmExecutionManager.ExecutionRequest(
            title = taskTitle,
            command = getHelmCommand(context),
            contextParameters = parameters,
            workingDirectory = chartDirectory,
            arg = chart.baseDir.name
        )
    }
}
