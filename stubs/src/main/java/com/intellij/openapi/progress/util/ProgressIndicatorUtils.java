// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public final class ProgressIndicatorUtils {
  private ProgressIndicatorUtils() {
  }

  /** Waits for [future] and gives its value, checking for cancellation while waiting. */
  public static <T> T awaitWithCheckCanceled(java.util.concurrent.Future<T> future) {
    while (true) {
      ProgressManager.checkCanceled();
      try {
        return future.get(10, TimeUnit.MILLISECONDS);
      }
      catch (java.util.concurrent.TimeoutException ignored) {
      }
      catch (java.util.concurrent.ExecutionException e) {
        throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      }
    }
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
