// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public final class ActionUtil {
  /** Presentation client property: a popup group shows no dropdown arrow. */
  public static final String HIDE_DROPDOWN_ICON = "HIDE_DROPDOWN_ICON";

  /** Updates the action and performs it when it stays enabled. */
  /** An event with no data, for running an action by hand. */
  public static com.intellij.openapi.actionSystem.AnActionEvent createEmptyEvent() {
    return com.intellij.openapi.actionSystem.AnActionEvent.createEvent(com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT,
      null, com.intellij.openapi.actionSystem.ActionPlaces.UNKNOWN, com.intellij.openapi.actionSystem.ActionUiKind.NONE, null);
  }

  public static void performAction(AnAction action, AnActionEvent event) {
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }
}
