/*
 * Offers "helm dependency update" for a chart that is neither downloaded nor missing its chart
 * file, and only when that chart declares dependencies. For apiVersion v1 this means a
 * requirements file exists; for any other version the chart file's PSI must be a YAMLFile whose
 * top-level mapping has a "dependencies" key. When the process finishes, the chart's base
 * directory is refreshed synchronously and recursively, so newly fetched dependency archives show
 * up in the VFS.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.topLevelMapping
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

class HelmUpdateDependenciesAction :
    SlowHelmActionBase(KubernetesBundle.message("HelmUpdateDependenciesAction.task.title"), false) {
    override fun isApplicable(context: ActionContext): Boolean {
        val chart = getChart(context) ?: return false
        return if (chart.model.apiVersion == "v1") {
            chart.requirementsFile != null
        } else {
            val chartYaml = chart.chartFile?.let {
                PsiManager.getInstance(context.project).findFile(chart.chartFile!!) as? YAMLFile
            }
            val top = chartYaml?.topLevelMapping()
            top?.getKeyValueByKeyIgnoreSpaces("dependencies") != null
        }
    }

    override fun getChart(context: ActionContext): Chart? {
        val chartManager = context.project.service<ChartManager>()
        val chart = chartManager.findChartByRelatedFile(context.currentFile)
        // Rejecting downloaded charts and charts without a chart file here also makes isApplicable
        // return false and onProcessFinished skip the refresh.
        return chart?.takeIf { !it.isDownloaded && it.chartFile != null }
    }

    override fun onProcessFinished(context: ActionContext) {
        getChart(context)?.baseDir?.refresh(false, true)
    }

    override fun getHelmCommand(ctx: ActionContext) = listOf("dependency", "update")
}
