// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.wm.ex.ProgressIndicatorEx;

/** Hears when a progress indicator is cancelled. */
public abstract class ProgressIndicatorListener {
  public void cancelled() {
  }

  /** Follows [progress]: [cancelled] is called when it is cancelled. */
  public void installToProgress(ProgressIndicatorEx progress) {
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
