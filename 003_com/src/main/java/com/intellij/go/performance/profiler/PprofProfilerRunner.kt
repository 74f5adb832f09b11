/*
 * Runs Go configurations under the pprof profiler executor. Before delegating to the base runner,
 * execute reports usage and records the chosen profiler state on the running state so the
 * configuration extension can act on it. executeProcess prepares the state in a background read
 * action. Then, on the EDT, it executes the state, wraps the console with profiler support and
 * shows the run content. The returned promise completes with the descriptor or the
 * ExecutionException.
 */
package com.intellij.go.performance.profiler

import com.selradex.execution.GoBuildingRunner
import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.GoRunningState
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunContentBuilder
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.profiler.api.configurations.ProfilerConfigurationState
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class PprofProfilerRunner : GoBuildingRunner() {
  override fun getRunnerId(): String {
    return "PprofProfilerRunner"
  }

  override fun getContentToolWindowId(environment: ExecutionEnvironment): String {
    return "Go Optimization"
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    val settings = getProfilerSettings(executorId)
    // Requires a registered profiler executor whose state is a GoProfilerState and which accepts
    // the profile itself.
    return settings != null && settings.state is GoProfilerState && settings.canRun(profile)
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings {
    return PprofProfilerRunnerSettings()
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor> {
    val executorId = environment.executor.id
    val settings = getProfilerSettings(executorId)
    val profilerState: ProfilerConfigurationState? = settings?.state
    reportUsage(environment.project, profilerState)
    if (state is GoRunningState<*>) {
      @Suppress("UNCHECKED_CAST")
      val goState = state as GoRunningState<GoRunConfigurationBase<*>>
      // A non-Go profiler state is cast to null here, which makes the extension's type checks skip
      // all profiling setup.
      goState.putUserData(GO_PPROF_STATE, profilerState as? GoProfilerState)
    }
    return super.execute(environment, state)
  }

  override fun executeProcess(
    state: GoRunningState<*>,
    env: ExecutionEnvironment,
    process: ProcessHandler,
  ): Promise<RunContentDescriptor> {
    // Prepare the state in a background read action, then show the run content on EDT
    val preparePromise = ReadAction.nonBlocking<Void?> {
      @Suppress("UnstableApiUsage")
      state.prepareStateInBGT()
      null
    }
      .expireWhen { env.project.isDisposed }
      .submit(AppExecutorUtil.getAppExecutorService())
    // The EDT work starts only after background preparation completes, and that preparation was
    // set to expire when the project is disposed.
    return preparePromise.thenAsync {
      // Completed from the EDT block below, with either the shown descriptor or the execution
      // error.
      val promiseRef = AsyncPromise<RunContentDescriptor>()

      runOnEdt({
        try {
          val executionResult = state.execute(env.executor, this@PprofProfilerRunner, process)
          // The wrapper uses the port stored by the extension; without one, the original result is
          // shown unchanged.
          val resultToUse = executionResult.wrapWithProfilerConsole(env.project, process, state)

          val builder = RunContentBuilder(resultToUse, env)
          val runProfile = env.runProfile
          val descriptor = builder
            .showRunContent(env.contentToReuse, runProfile.name, AllIcons.Actions.Profile, runProfile)
          promiseRef.setResult(descriptor)
        }
        catch (e: ExecutionException) {
          promiseRef.setError(e)
        }
      }, ModalityState.nonModal())
      promiseRef
    }
  }
}
