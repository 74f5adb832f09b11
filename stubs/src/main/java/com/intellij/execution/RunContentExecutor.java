// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

/** Shows a process in a tab of the Run tool window. */
public class RunContentExecutor {
  private final Project project;
  private final ProcessHandler processHandler;
  private String title = "Run";
  private boolean activateToolWindow = true;

  public RunContentExecutor(Project project, ProcessHandler processHandler) {
    this.project = project;
    this.processHandler = processHandler;
  }

  public RunContentExecutor withTitle(String title) {
    this.title = title;
    return this;
  }

  public RunContentExecutor withActivateToolWindow(boolean activateToolWindow) {
    this.activateToolWindow = activateToolWindow;
    return this;
  }

  /** Opens the tab (selected when the tool window is to be activated) and starts the process's output. */
  public void run() {
    RunContentDescriptor descriptor = new RunContentDescriptor(null, processHandler, title);
    RunContentManager manager = RunContentManager.getInstance(project);
    manager.addDescriptor(descriptor, null);
    if (activateToolWindow) manager.selectRunContent(descriptor);
    processHandler.startNotify();
  }
}
