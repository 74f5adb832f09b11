// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String PROJECT_VIEW = "Project";
  String RUN = "Run";
}
