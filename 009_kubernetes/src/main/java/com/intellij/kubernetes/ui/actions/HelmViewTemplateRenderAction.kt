/*
 * Renders one template of a local chart with "helm template" and shows the output in a read-only,
 * in-memory editor tab. isApplicable requires a chart found via the template file that has a chart
 * file, and a file name that Chart accepts as a renderable template. getHelmCommand narrows
 * rendering to that file with --show-only, using its path relative to the chart's base directory.
 * processOutput logs stderr on a non-zero exit code, and otherwise wraps stdout in a
 * LightVirtualFile titled after the current file.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.testFramework.LightVirtualFile

class HelmViewTemplateRenderAction :
    QuickHelmActionBase(KubernetesBundle.message("HelmViewTemplateRenderAction.task.title"), true) {

    override fun isApplicable(context: ActionContext) =
        getChart(context) != null && Chart.isRenderableTemplateFile(context.currentFile.name)

    override fun getChart(context: ActionContext): Chart? {
        val chartManager = context.project.service<ChartManager>()
        val chart = chartManager.findChartByTemplateFile(context.currentFile)
        return chart?.takeIf { it.chartFile != null }
    }

    /**
     * For example, a base directory /c and a current file /c/templates/svc.yaml give
     * "templates/svc.yaml"; if no chart is found or no relative path exists, the whole chart is
     * rendered instead.
     */
    override fun getHelmCommand(ctx: ActionContext): List<String> = getChart(ctx)?.let {
        val templateFile = VfsUtil.getRelativePath(ctx.currentFile, it.baseDir)
        templateFile?.let { listOf("template", "--show-only", it, "--debug") }
    } ?: listOf("template", "--debug")

    override fun processOutput(
        context: ActionContext,
        request: HelmExecutionManager.ExecutionRequest,
        processOutput: ProcessOutput
    ) {
        if (processOutput.exitCode != 0) {
            Logger.getInstance(HelmViewTemplateRenderAction::class.java).warn("Failed to render helm template: " + processOutput.stderr)
            return
        }
        val result = LightVirtualFile(
            KubernetesBundle.message("HelmViewTemplateRenderAction.result.window.title", context.currentFile.name),
            processOutput.stdout
        ).apply { isWritable = false }
        // Opening the editor is posted to the event dispatch thread through runInEdt rather than
        // done directly from here.
        runInEdt {
            FileEditorManager.getInstance(context.project).openFile(result, true)
        }
    }
}
