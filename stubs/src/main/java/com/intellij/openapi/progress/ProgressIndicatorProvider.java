// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

public final class ProgressIndicatorProvider {
  private ProgressIndicatorProvider() {
  }

  /** Throws when the current work was cancelled. */
  public static void checkCanceled() {
    ProgressManager.checkCanceled();
  }
}
