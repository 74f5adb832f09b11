// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.impl;

public final class CoreProgressManager {
  /** Whether queued tasks run on their own thread even in headless mode (system property "intellij.progress.task.ignoreHeadless"). */
  public static boolean shouldKeepTasksAsynchronousInHeadlessMode() {
    return Boolean.getBoolean("intellij.progress.task.ignoreHeadless");
  }
}
