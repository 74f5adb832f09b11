// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() {
  }

  /** Takes [lock], checking for cancellation while waiting. */
  public static void awaitWithCheckCanceled(Lock lock) {
    try {
      while (!lock.tryLock(10, TimeUnit.MILLISECONDS)) {
        ProgressManager.checkCanceled();
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
  }
}
