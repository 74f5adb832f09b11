package com.intellij.kubernetes.telepresence

import com.intellij.execution.Executor
import com.intellij.execution.RunManagerEx
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.host.HostProject
import com.intellij.ide.host.runBeforeRunTasks
import com.intellij.kubernetes.telepresence.debugWithTelepresence.SetupTelepresenceInterceptionBeforeRunTask
import com.intellij.kubernetes.telepresence.debugWithTelepresence.SetupTelepresenceInterceptionTaskState
import com.intellij.openapi.project.Project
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
    RunManagerEx.getInstanceEx(project).setBeforeRunTasks(configuration, listOf(SetupTelepresenceInterceptionBeforeRunTask(state)))
    val executor = object : Executor {
      override fun getId() = "Run"
    }
    assertTrue(runBeforeRunTasks(ExecutionEnvironment(project, executor, configuration)))
    assertEquals(listOf("connect --context kind-dev", "intercept web --namespace shop --port 8080:http --mechanism=tcp"),
                 dir.resolve("telepresence-calls.txt").readLines())
  }
}
