// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

/** Runs code that may later ask for write access, under read access. */
public final class WriteIntentReadAction {
  private WriteIntentReadAction() {
  }

  public static void run(Runnable action) {
    ApplicationManager.getApplication().runReadAction(action);
  }

  public static <T, E extends Throwable> T compute(com.intellij.openapi.util.ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }
}
