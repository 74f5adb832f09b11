// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

/** The progress of preparing a target environment: it can be cancelled or stopped with an error. */
public interface TargetProgressIndicator {
  /** An indicator nobody watches: never cancelled; a stop is remembered. */
  TargetProgressIndicator EMPTY = new TargetProgressIndicator() {
    private volatile boolean stopped;

    @Override
    public boolean isCanceled() {
      return false;
    }

    @Override
    public boolean isStopped() {
      return stopped;
    }

    @Override
    public void stop() {
      stopped = true;
    }
  };

  boolean isCanceled();

  boolean isStopped();

  void stop();

  /** Stops the preparation, telling [text] why. */
  default void stopWithErrorMessage(String text) {
    stop();
  }
}
