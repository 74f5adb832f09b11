// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.concurrent.TimeUnit;

public final class TimeoutUtil {
  /** How long [runnable] ran, in milliseconds. */
  public static <E extends Throwable> long measureExecutionTime(com.intellij.util.ThrowableRunnable<E> runnable) throws E {
    long start = System.nanoTime();
    runnable.run();
    return (System.nanoTime() - start) / 1_000_000;
  }

  private TimeoutUtil() {
  }

  /** Milliseconds since {@code startNanos} (a {@link System#nanoTime} value). */
  public static long getDurationMillis(long startNanos) {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
  }
}
