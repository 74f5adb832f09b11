// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** A progress indicator that shows nothing; it can only be cancelled. */
public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean canceled;

  @Override
  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }
}
