// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.scale;

/** The stand-in host paints at scale 1. */
public final class JBUIScale {
  private JBUIScale() {
  }

  public static int scale(int i) {
    return i;
  }
}
