// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** The stand-in host runs no cancellable progress, so there is nothing to check. */
public final class ProgressManager {
  public static void checkCanceled() {
  }
}
