// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;

/** A progress indicator others may follow. */
public interface ProgressIndicatorEx extends ProgressIndicator {
  /** [delegate] follows this indicator: it is cancelled when this one is. */
  default void addStateDelegate(ProgressIndicatorEx delegate) {
    throw new UnsupportedOperationException("this indicator has no followers");
  }
}
