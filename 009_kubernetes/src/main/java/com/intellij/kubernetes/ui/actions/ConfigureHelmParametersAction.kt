/*
 * Opens the Helm parameters dialog for the chart linked to the current file, without running any
 * Helm command. The action is shown only when the chart manager maps the file to a chart that has
 * a chart file. On click, the chart's effective parameters are first gathered under a modal
 * progress bar. They are then handed to the dialog as its starting values, with no command title.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmCommandParametersDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.platform.ide.progress.runWithModalProgressBlocking

class ConfigureHelmParametersAction : HelmChartActionBase() {
    override fun getChart(context: ActionContext): Chart? =
        context.project.service<ChartManager>()
            .findChartByRelatedFile(context.currentFile)
            ?.takeIf { it.chartFile != null }

    override fun isApplicable(context: ActionContext): Boolean = getChart(context) != null

    /**
     * Once the action is shown it is always enabled, since opening the dialog does not depend on
     * any running Helm process.
     */
    override fun isEnabled(context: ActionContext): Boolean = true

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val context = getContext(e) ?: return
        val chart = getChartHelper(context) ?: return
        // Reading effectiveHelmParameters can block, so it runs behind a modal progress dialog and
        // finishes before the parameters dialog opens.
        val initialHelmParameters = runWithModalProgressBlocking(
            owner = project,
            title = KubernetesBundle.message("Helm.collect.chart.effective.params.before.action.title")
        ) {
            chart.effectiveHelmParameters
        }
        HelmCommandParametersDialog(
            project = project,
            chart = chart,
            commandTitle = null,
            effectiveHelmParams = initialHelmParameters
        ).show()
    }
}
