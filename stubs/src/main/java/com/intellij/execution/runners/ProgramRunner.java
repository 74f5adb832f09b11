// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.ide.host.PluginDescriptors;

/** Runs run profiles for the executors it accepts. */
public interface ProgramRunner<S> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  /** Starts the run of the environment's profile with its executor. */
  void execute(ExecutionEnvironment environment) throws ExecutionException;

  /** The tool window that shows the tabs of the runs it starts; null for the host's Run tool window. */
  default String getContentToolWindowId(ExecutionEnvironment environment) {
    return null;
  }

  /** The first registered {@code programRunner} that can run {@code profile} with the executor, else the host's own for Run, or null. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (Object runner : PluginDescriptors.extensions("com.intellij.programRunner")) {
      if (((ProgramRunner<?>)runner).canRun(executorId, profile)) return (ProgramRunner<?>)runner;
    }
    return DefaultRunProgramRunner.INSTANCE.canRun(executorId, profile) ? DefaultRunProgramRunner.INSTANCE : null;
  }
}
