// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.concurrent.TimeUnit;

public final class TimeoutUtil {
  private TimeoutUtil() {
  }

  /** Milliseconds since {@code startNanos} (a {@link System#nanoTime} value). */
  public static long getDurationMillis(long startNanos) {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
  }
}
