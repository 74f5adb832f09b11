// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;


import java.util.concurrent.CancellationException;

public final class Cancellation {
  private Cancellation() {
  }

  /** Throws when the current thread's job (none in the stand-in host) is cancelled. */
  public static void ensureActive() {
    if (Thread.currentThread().isInterrupted()) throw new CancellationException("interrupted");
  }
}
