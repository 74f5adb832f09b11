// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.ui.laf.darcula.ui;

public final class DarculaButtonUI {
  /** Client property marking a button as the default (accented) one. */
  public static final String DEFAULT_STYLE_KEY = "JButton.buttonType";

  private DarculaButtonUI() {
  }
}
