// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Makes console builders. */
public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    return new TextConsoleBuilder(project);
  }
}
