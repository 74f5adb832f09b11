// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** Thrown where a cancelled task checks for cancellation. */
public class ProcessCanceledException extends RuntimeException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    super(cause);
  }
}
