// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public interface ActionUpdateThreadAware {
  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }
}
