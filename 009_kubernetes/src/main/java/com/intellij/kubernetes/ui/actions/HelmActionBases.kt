package com.intellij.kubernetes.ui.actions

import com.intellij.execution.process.ProcessOutput
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import kotlinx.coroutines.launch

/** An action on the Helm chart of the current file. */
abstract class HelmChartActionBase : KubernetesActionBase() {
  protected abstract fun getChart(context: ActionContext): Chart?

  /** The chart for an action run from outside the chart's own checks. */
  protected fun getChartHelper(context: ActionContext): Chart? = getChart(context)
}

/** A helm run whose output is reported when it ends (lint, dependency update), then [onProcessFinished]. */
abstract class SlowHelmActionBase(taskTitle: String, dependsOnManualConfiguration: Boolean) :
  HelmCliActionBase(taskTitle, dependsOnManualConfiguration) {

  protected open fun onProcessFinished(context: ActionContext) {}

  override fun performInBackground(context: ActionContext, executionManager: HelmExecutionManager, request: HelmExecutionManager.ExecutionRequest) {
    executionManager.coroutineScope.launch {
      val output = executionManager.execute(request)
      val text = (output.stdout + output.stderr).trim()
      Notification("Helm", "${request.title}: ${text.ifEmpty { "exit code ${output.exitCode}" }}",
                   if (output.exitCode == 0) NotificationType.INFORMATION else NotificationType.ERROR).notify(context.project)
      onProcessFinished(context)
    }
  }
}

/** A helm run whose output the action uses itself ([processOutput]). */
abstract class QuickHelmActionBase(taskTitle: String, dependsOnManualConfiguration: Boolean) :
  HelmCliActionBase(taskTitle, dependsOnManualConfiguration) {

  protected abstract fun processOutput(context: ActionContext, request: HelmExecutionManager.ExecutionRequest, processOutput: ProcessOutput)

  override fun performInBackground(context: ActionContext, executionManager: HelmExecutionManager, request: HelmExecutionManager.ExecutionRequest) {
    executionManager.coroutineScope.launch {
      processOutput(context, request, executionManager.execute(request))
    }
  }
}
