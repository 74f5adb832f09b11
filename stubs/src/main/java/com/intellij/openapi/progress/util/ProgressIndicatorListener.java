// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

/** Hears when a progress indicator is cancelled. */
public interface ProgressIndicatorListener {
  default void cancelled() {
  }

  /** Follows [progress]: [cancelled] is called when it is cancelled. */
  default void installToProgress(ProgressIndicatorEx progress) {
    ProgressIndicatorListener listener = this;
    progress.addStateDelegate(new ProgressIndicatorEx() {
      private volatile boolean canceled;

      @Override
      public void cancel() {
        canceled = true;
        listener.cancelled();
      }

      @Override
      public boolean isCanceled() {
        return canceled;
      }
    });
  }
}
