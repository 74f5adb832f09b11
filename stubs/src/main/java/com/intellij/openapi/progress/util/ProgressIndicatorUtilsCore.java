// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class ProgressIndicatorUtilsCore {
  /** Waits for the future; the stand-in host has no progress indicator to cancel it. */
  public static <T> T awaitWithCheckCanceled(Future<T> future) {
    try {
      return future.get();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }
  }
}
