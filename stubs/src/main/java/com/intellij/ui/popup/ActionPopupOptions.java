// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.popup;

/** How an action popup looks; the stand-in has only the plain kind. */
public final class ActionPopupOptions {
  private static final ActionPopupOptions EMPTY = new ActionPopupOptions();

  private ActionPopupOptions() {
  }

  public static ActionPopupOptions empty() {
    return EMPTY;
  }
}
