// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** The stand-in host runs no cancellable progress, so there is nothing to check. */
public final class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();

  public static void checkCanceled() {
  }

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  /** The indicator of the current thread's progress: none, as the stand-in host runs no progress. */
  public ProgressIndicator getProgressIndicator() {
    return null;
  }

  public void executeNonCancelableSection(Runnable runnable) {
    runnable.run();
  }
}
