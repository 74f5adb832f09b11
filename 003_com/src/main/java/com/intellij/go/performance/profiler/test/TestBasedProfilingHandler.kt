/*
 * Wires dump-based profiling into a Go run. Before launch, setupProfiling picks a dump file path,
 * gives the profiler state an output parameter for it and attaches a listener to the running
 * state. When the process ends, that listener opens the dump on the event dispatch thread. The
 * path and the parameter are computed once per run and captured by the listener.
 */
package com.intellij.go.performance.profiler.test

import com.selradex.execution.GoBuildingRunner
import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.GoRunningState
import com.selradex.util.GoExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.TestBasedProfilerState
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.go.performance.profiler.runOnEdt
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

import java.nio.file.Path

object TestBasedProfilingHandler {
  private val LOG = logger<TestBasedProfilingHandler>()

  fun setupProfiling(
    configuration: GoRunConfigurationBase<*>,
    executor: GoExecutor,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    profilerState: TestBasedProfilerState
  ) {
    val project = configuration.project
    val dumpPath = GoProfilerDumpManager.createProfilePath(configuration.name, profilerState.profilerDumpPrefix)

    // A local executor gets the full dump path. Any other executor gets a parameter built from the
    // file name and the parent directory for the target's language runtime.
    val outputParameter = if (GoBuildingRunner.isLocalExecutor(executor)) {
      GoBuildingRunner.DownloadFromTargetParameter.forFullPath(dumpPath)
    } else {
      GoBuildingRunner.DownloadFromTargetParameter.forLanguageRuntime(dumpPath.fileName.toString(), null, dumpPath.parent)
    }

    // The same outputParameter goes to the profiler state and to the listener, so the file the run
    // is set up to produce is the one later opened.
    profilerState.patch(executor, outputParameter)
    state.addProcessListener(createDumpListener(project, dumpPath, outputParameter, profilerState.profileKind))
  }

  private fun createDumpListener(
    project: Project,
    dumpPath: Path,
    outputParameter: GoBuildingRunner.DownloadFromTargetParameter,
    kind: GoProfilerProfileKind,
  ): ProcessListener = object : ProcessListener {
    override fun processTerminated(event: ProcessEvent) {
      // After project disposal nothing is logged or opened for the finished process.
      if (project.isDisposed) return
      LOG.debug("Profiling dump is written to $dumpPath")
      // Opens outputParameter.localPath rather than dumpPath, which covers both executor branches
      // through one value. nonModal holds the call back while a modal dialog is showing.
      runOnEdt({
        GoProfilerDumpManager.openDump(project, outputParameter.localPath, singleUseDelete = true,
                                       source = GoProfilerSnapshotSource.PROCESS_TAKE_PROFILE, kind = kind)
      }, ModalityState.nonModal())
    }
  }
}
