// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

/** Builds a text console for a project. */
public class TextConsoleBuilder {
  private final Project project;

  TextConsoleBuilder(Project project) {
    this.project = project;
  }

  public ConsoleView getConsole() {
    return new ConsoleViewImpl(project);
  }
}
