// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.idea;

/** How the host application was started. */
public final class AppMode {
  private AppMode() {
  }

  /** Whether the host is a development build (the `idea.is.running.from.dev.build` system property). */
  public static boolean isRunningFromDevBuild() {
    return Boolean.getBoolean("idea.is.running.from.dev.build");
  }
}
