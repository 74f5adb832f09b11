// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import javax.swing.Icon;

/** Builds the run tab of an execution result and opens it in the tool window its runner names. */
public class RunContentBuilder {
  private final ExecutionResult result;
  private final ExecutionEnvironment environment;

  public RunContentBuilder(ExecutionResult result, ExecutionEnvironment environment) {
    this.result = result;
    this.environment = environment;
  }

  public RunContentDescriptor showRunContent(RunContentDescriptor reuse, String name, Icon icon, RunProfile profile) {
    RunContentDescriptor descriptor = new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), name);
    ProgramRunner<?> runner = environment.getRunner();
    String toolWindowId = runner == null ? null : runner.getContentToolWindowId(environment);
    RunContentManager.getInstance(environment.getProject()).addDescriptor(descriptor, toolWindowId);
    return descriptor;
  }
}
