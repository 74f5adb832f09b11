/*
 * Runs a stored Telepresence interception before a run configuration starts, and the run goes
 * ahead only if it succeeds. executeTask builds two telepresence command lines from the task's
 * state and runs them in order: connect, with the optional context, then intercept, with the
 * service, the optional namespace, each local port and the extra options. The second command runs
 * only after the first exits with 0. Each run sends its stdout lines through a channel to a
 * LoginViaBrowserHandler on the calling thread, while the process itself is awaited on the IO
 * dispatcher. A launch failure or a nonzero exit gives false.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.execution.BeforeRunTaskProvider
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.login.LoginViaBrowserHandler
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.Key
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking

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
    // Without a service name there is nothing to intercept, so the task fails and the run does not
    // start; context and namespace may be null, and their flags are then left out.
    val service = state.interceptedServiceName ?: return false
    // Example: context dev gives connect --context dev, and a null context gives just connect.
    val connect = listOf("connect") + listOfNotNull(state.contextName).flatMap { listOf("--context", it) }
    // Example: service api, namespace web, ports 8080 and 9090:http and no extra options give
    // intercept api --namespace web --port 8080 --port 9090:http; extra options always come last.
    val intercept = listOf("intercept", service) + listOfNotNull(state.namespace).flatMap { listOf("--namespace", it) } +
                    state.localPorts.flatMap { listOf("--port", it) } + state.extraOptions
    // The && short-circuits, so intercept runs only after connect exits with 0.
    return telepresence(connect, environment) && telepresence(intercept, environment)
  }

  /**
   * Runs telepresence with [args] to its end; its process and output lines go to a [LoginViaBrowserHandler] while it
   * runs, so a browser login it asks for is asked of the user (declined: the process stops).
   */
  private fun telepresence(args: List<String>, environment: ExecutionEnvironment): Boolean {
    val commandLine = GeneralCommandLine(listOf("telepresence") + args).withWorkDirectory(environment.project.basePath)
    return try {
      val handler = CapturingProcessHandler(commandLine.createProcess(), Charsets.UTF_8, commandLine.commandLineString)
      // Unlimited capacity means trySend from the listener only fails once the channel is closed,
      // so no stdout line is dropped while the login handler is busy.
      val events = Channel<ProcessFlowEvent>(Channel.UNLIMITED)
      handler.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          // Only stdout goes to the login handler; stderr stays in the capturing handler's output
          // for the warning below.
          if (ProcessOutputType.isStdout(outputType)) events.trySend(ProcessFlowEvent.OnProcessOutput.OnStdOut(event))
        }

        override fun processTerminated(event: ProcessEvent) {
          // Closing the channel lets the for loop below finish once the remaining events are
          // handled, and runBlocking then moves on to await.
          events.close()
        }
      })
      val output = runBlocking {
        // The login handler gets the runBlocking scope and a callback that kills the process, used
        // when the user declines the browser login.
        val login = LoginViaBrowserHandler(environment.project, this) { handler.destroyProcess() }
        // The ready event is sent first, so the login handler receives the process before any of
        // its output lines.
        login.handleEvent(ProcessFlowEvent.OnProcessReady(handler))
        // The blocking wait for the process runs on the IO dispatcher, which keeps this
        // runBlocking thread free to drain the event channel.
        val output = async(Dispatchers.IO) { handler.runProcessWithProgressIndicator(EmptyProgressIndicator()) }
        try {
          for (event in events) login.handleEvent(event)
        }
        catch (e: CancellationException) {
          // On cancellation the process is killed, so the await below does not wait on a process
          // whose output nobody reads.
          handler.destroyProcess()
        }
        // Once the exit is known, any coroutines the login handler started in this scope are
        // cancelled; otherwise runBlocking would keep waiting for them.
        output.await().also { coroutineContext.cancelChildren() }
      }
      if (output.exitCode != 0) logger<SetupTelepresenceInterceptionBeforeRunTaskProvider>().warn("$commandLine failed: ${output.stderr}")
      output.exitCode == 0
    }
    catch (e: ExecutionException) {
      // createProcess throws this when the command cannot start, for example when no telepresence
      // is found; the error is logged and the task fails instead of throwing.
      logger<SetupTelepresenceInterceptionBeforeRunTaskProvider>().warn("cannot run $commandLine", e)
      false
    }
  }
}
