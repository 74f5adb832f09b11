// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ActionUtil {
  /** Updates the action and performs it when it stays enabled. */
  public static void performAction(AnAction action, AnActionEvent event) {
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }
}
