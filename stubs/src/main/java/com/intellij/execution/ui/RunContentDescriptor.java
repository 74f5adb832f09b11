// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.util.Key;

/** One run tab: its console, process and name. */
public class RunContentDescriptor {
  public static final Key<RunContentDescriptor> DESCRIPTOR_KEY = Key.create("Descriptor");

  private final ExecutionConsole console;
  private final ProcessHandler processHandler;
  private final String displayName;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, String displayName) {
    this.console = console;
    this.processHandler = processHandler;
    this.displayName = displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return console;
  }

  public ProcessHandler getProcessHandler() {
    return processHandler;
  }

  public String getDisplayName() {
    return displayName;
  }
}
