// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.concurrent.Callable;

/** Runs work that stops when its progress is cancelled. */
public final class ApplicationUtil {
  private ApplicationUtil() {
  }

  /** Runs the callable; throws ProcessCanceledException when the indicator is (or gets) cancelled. */
  public static <T> T runWithCheckCanceled(Callable<? extends T> callable, ProgressIndicator indicator) throws Exception {
    if (indicator != null && indicator.isCanceled()) throw new ProcessCanceledException();
    T result = callable.call();
    if (indicator != null && indicator.isCanceled()) throw new ProcessCanceledException();
    return result;
  }
}
