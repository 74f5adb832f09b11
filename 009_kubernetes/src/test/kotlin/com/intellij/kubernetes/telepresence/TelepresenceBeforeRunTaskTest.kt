/*
 * Checks SetupTelepresenceInterceptionBeforeRunTask as a run configuration's before-run task,
 * reading the arguments of each telepresence call back from telepresence-calls.txt in the project
 * folder. The first test runs only the before-run tasks and checks how the stored task state
 * becomes the connect and intercept command lines. The second runs the whole configuration with a
 * browser login prompt, answers the dialog with OK, and checks that both calls and the run itself
 * happen.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.NopProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.runBeforeRunTasks
import com.intellij.kubernetes.telepresence.debugWithTelepresence.SetupTelepresenceInterceptionBeforeRunTask
import com.intellij.kubernetes.telepresence.debugWithTelepresence.SetupTelepresenceInterceptionTaskState
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readLines
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** telepresence is the stand-in of src/test/bin: it writes each call's arguments to telepresence-calls.txt. */
class TelepresenceBeforeRunTaskTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `starting a run configuration runs its stored interception through telepresence`() {
    val project = HostProject(dir)
    val configuration = object : RunConfiguration {
      override fun getName() = "server"
      override fun getProject(): Project = project
    }
    val state = SetupTelepresenceInterceptionTaskState().apply {
      contextName = "kind-dev"
      namespace = "shop"
      interceptedServiceName = "web"
      localPorts = mutableListOf("8080:http")
      extraOptions = mutableListOf("--mechanism=tcp")
    }
    // The run manager holds the task against this configuration, and runBeforeRunTasks finds it
    // through the environment's configuration.
    RunManagerEx.getInstanceEx(project).setBeforeRunTasks(configuration, listOf(SetupTelepresenceInterceptionBeforeRunTask(state)))
    val executor = object : Executor {
      override fun getId() = "Run"
    }
    assertTrue(runBeforeRunTasks(ExecutionEnvironment(project, executor, configuration)))
    // contextName gives connect --context kind-dev. intercept takes the service name, then
    // --namespace shop, then one --port for the local port, then extraOptions as they are.
    assertEquals(listOf("connect --context kind-dev", "intercept web --namespace shop --port 8080:http --mechanism=tcp"),
                 dir.resolve("telepresence-calls.txt").readLines())
  }

  @Test
  fun `a connect asking for a browser login asks the user, sends Enter, and the interception and the run follow`() {
    val project = HostProject(dir)
    // With telepresence-login present in the project folder, connect is expected to ask for a
    // browser login.
    Files.createFile(dir.resolve("telepresence-login"))
    var started = false
    val configuration = object : RunConfiguration {
      override fun getName() = "server"
      override fun getProject(): Project = project
      override fun getState(executor: Executor, environment: ExecutionEnvironment) = object : RunProfileState {
        // started shows that the run went on to execute after the before-run tasks.
        override fun execute(executor: Executor, runner: ProgramRunner<*>) = DefaultExecutionResult(null, NopProcessHandler()).also { started = true }
      }
    }
    RunManagerEx.getInstanceEx(project).setBeforeRunTasks(configuration, listOf(SetupTelepresenceInterceptionBeforeRunTask(
      SetupTelepresenceInterceptionTaskState().apply { interceptedServiceName = "web" })))
    val asked = mutableListOf<String>()
    // The recording dialog collects each message and answers OK; setTestDialog returns the
    // previous dialog, which the finally block puts back.
    val answer = TestDialogManager.setTestDialog(TestDialog { asked.add(it); Messages.OK })
    try {
      ExecutionUtil.runConfiguration(RunnerAndConfigurationSettings { configuration }, object : Executor {
        override fun getId() = "Run"
      })
    }
    finally {
      TestDialogManager.setTestDialog(answer)
    }
    assertEquals(listOf(KubernetesBundle.message("dialog.message.telepresence.login.via.browser")), asked)
    // Only interceptedServiceName is set, so connect has no --context and intercept has no
    // namespace or port options.
    assertEquals(listOf("connect", "intercept web"), dir.resolve("telepresence-calls.txt").readLines())
    assertTrue(started)
  }
}
