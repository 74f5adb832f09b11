// Stand-in for the host IDE: the before-run step the host takes when it starts a run configuration.
package com.intellij.ide.host

import com.intellij.execution.BeforeRunTask
import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Runs the enabled before-run tasks of the environment's run configuration in order, each through the
 * registered provider of its id; false as soon as one fails, and then the run does not start.
 */
fun runBeforeRunTasks(environment: ExecutionEnvironment): Boolean {
  val configuration = environment.runProfile as? RunConfiguration ?: return true
  val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, environment.project).build()
  val providers = ExtensionPointName.create<BeforeRunTaskProvider<BeforeRunTask<*>>>("com.intellij.stepsBeforeRunProvider").extensionList
  return RunManagerEx.getInstanceEx(environment.project).getBeforeRunTasks(configuration).filter { it.isEnabled }.all { task ->
    providers.firstOrNull { it.id == task.providerId }?.executeTask(context, configuration, environment, task) ?: true
  }
}
