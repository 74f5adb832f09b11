// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

/** The prepared state of one run. */
public interface RunProfileState {
  /** Starts the run: its console and process. A state that its runner starts (a Go building state) does not start by itself. */
  default ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
    throw new ExecutionException(getClass().getName() + " is started by its runner");
  }
}
