// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

/** Runs code that may later ask for write access, under read access. */
public final class WriteIntentReadAction {
  private WriteIntentReadAction() {
  }

  public static void run(Runnable action) {
    ApplicationManager.getApplication().runReadAction(action);
  }
}
