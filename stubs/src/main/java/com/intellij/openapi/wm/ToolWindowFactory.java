// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);

  default void init(ToolWindow toolWindow) {
  }

}
