// Stand-in for the host IDE platform: the host's own runner of the Run executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

/** Runs with Run what no registered runner takes: the state the profile makes starts, shown in a run tab. */
final class DefaultRunProgramRunner implements ProgramRunner<Object> {
  static final DefaultRunProgramRunner INSTANCE = new DefaultRunProgramRunner();

  @Override
  public String getRunnerId() {
    return "defaultRunRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return "Run".equals(executorId);
  }

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    RunProfile profile = environment.getRunProfile();
    RunContentDescriptor descriptor =
      new RunContentBuilder(result, environment).showRunContent(environment.getContentToReuse(), profile.getName(), profile.getIcon(), profile);
    if (descriptor.getProcessHandler() != null) descriptor.getProcessHandler().startNotify();
  }
}
