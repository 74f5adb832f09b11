// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

/** Rounds the corners of windows where the system can; the stand-in host leaves them square. */
public final class WindowRoundedCornersManager {
  private WindowRoundedCornersManager() {
  }

  public static void configure(Object dialogOrWindow) {
  }
}
