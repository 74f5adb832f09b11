// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;

/** The run/debug actions of the registered executors. The stand-in host has no executors, so there are none. */
public final class ExecutorAction {
  public static AnAction[] getActions(int order) {
    return AnAction.EMPTY_ARRAY;
  }
}
