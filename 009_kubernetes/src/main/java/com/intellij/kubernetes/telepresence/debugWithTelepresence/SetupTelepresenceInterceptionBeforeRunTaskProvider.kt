package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.Key

/**
 * Runs the interception a run configuration stores as a before-run task through telepresence (the
 * one on PATH): connects to the task's context, then intercepts its service in its namespace on its
 * local ports; the run starts only when both succeed.
 */
class SetupTelepresenceInterceptionBeforeRunTaskProvider : BeforeRunTaskProvider<SetupTelepresenceInterceptionBeforeRunTask>() {
  override fun getId(): Key<SetupTelepresenceInterceptionBeforeRunTask> = SetupTelepresenceInterceptionBeforeRunTask.ID

  override fun getName(): String = KubernetesBundle.message("telepresence.before.run.task.name")

  override fun executeTask(context: DataContext, configuration: RunConfiguration, environment: ExecutionEnvironment,
                           task: SetupTelepresenceInterceptionBeforeRunTask): Boolean {
    val state = task.state
    val service = state.interceptedServiceName ?: return false
    val connect = listOf("connect") + listOfNotNull(state.contextName).flatMap { listOf("--context", it) }
    val intercept = listOf("intercept", service) + listOfNotNull(state.namespace).flatMap { listOf("--namespace", it) } +
                    state.localPorts.flatMap { listOf("--port", it) } + state.extraOptions
    return telepresence(connect, environment) && telepresence(intercept, environment)
  }

  private fun telepresence(args: List<String>, environment: ExecutionEnvironment): Boolean {
    val commandLine = GeneralCommandLine(listOf("telepresence") + args).withWorkDirectory(environment.project.basePath)
    return try {
      val output = CapturingProcessHandler(commandLine.createProcess(), Charsets.UTF_8, commandLine.commandLineString)
        .runProcessWithProgressIndicator(EmptyProgressIndicator())
      if (output.exitCode != 0) logger<SetupTelepresenceInterceptionBeforeRunTaskProvider>().warn("$commandLine failed: ${output.stderr}")
      output.exitCode == 0
    }
    catch (e: ExecutionException) {
      logger<SetupTelepresenceInterceptionBeforeRunTaskProvider>().warn("cannot run $commandLine", e)
      false
    }
  }
}
