/*
 * Runs the "lint" Helm command on a chart that is not downloaded and has a chart file. The
 * parameters dialog can be shown before the run. After the process finishes, the chart directory
 * is refreshed.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service

class HelmLintAction : SlowHelmActionBase(taskTitle = KubernetesBundle.message("HelmLintAction.task.title"), dependsOnManualConfiguration = true) {
    override fun getHelmCommand(ctx: ActionContext) = listOf("lint")

    override fun isApplicable(context: ActionContext): Boolean = getChart(context) != null

    override fun getChart(context: ActionContext): Chart? =
        context.project.service<ChartManager>()
            .findChartByRelatedFile(context.currentFile)
            ?.takeIf { !it.isDownloaded && it.chartFile != null }

    /**
     * refresh(false, true) is a synchronous, recursive refresh, so any on-disk changes under the
     * chart directory become visible in the IDE.
     */
    override fun onProcessFinished(context: ActionContext) {
        getChart(context)?.baseDir?.refresh(false, true)
    }
}
