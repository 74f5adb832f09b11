// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

import javax.swing.Icon;

/** Something that can be run. */
public interface RunProfile {
  String getName();

  default Icon getIcon() {
    return null;
  }

  /** The state that runs this profile with the executor; a profile that makes none cannot be run. */
  default RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    throw new ExecutionException(getName() + " cannot be run: it makes no run state");
  }
}
