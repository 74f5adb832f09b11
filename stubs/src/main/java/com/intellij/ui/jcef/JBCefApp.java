// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.jcef;

public final class JBCefApp {
  private JBCefApp() {
  }

  /** Whether the embedded browser can be used: the stand-in's (HTMLEditorProvider's tabs) always can. */
  public static boolean isSupported() {
    return true;
  }
}
