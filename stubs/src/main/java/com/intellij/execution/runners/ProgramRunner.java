// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;

/** Runs run profiles for the executors it accepts. */
public interface ProgramRunner<S> {
  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);
}
