// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

/** A plain execution result holding what it is given. */
public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole console;
  private final ProcessHandler processHandler;
  private final AnAction[] actions;

  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler, AnAction... actions) {
    this.console = console;
    this.processHandler = processHandler;
    this.actions = actions;
  }

  @Override
  public ExecutionConsole getExecutionConsole() {
    return console;
  }

  @Override
  public ProcessHandler getProcessHandler() {
    return processHandler;
  }

  @Override
  public AnAction[] getActions() {
    return actions;
  }
}
