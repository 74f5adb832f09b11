// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.concurrency.Promise;

/** A runner that prepares the profile's state, then runs it; once its promise gives the run's tab, the run's process starts. */
public abstract class AsyncProgramRunner<S> implements ProgramRunner<S> {
  private static final Logger LOG = Logger.getInstance(AsyncProgramRunner.class);

  @Override
  public final void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    execute(environment, state)
      .onSuccess(descriptor -> {
        if (descriptor != null && descriptor.getProcessHandler() != null) descriptor.getProcessHandler().startNotify();
      })
      .onError(e -> LOG.warn("Cannot run " + environment.getRunProfile().getName() + ": " + e.getMessage(), e));
  }

  public abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;
}
