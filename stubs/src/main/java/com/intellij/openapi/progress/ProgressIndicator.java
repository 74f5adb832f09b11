// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** Shows and controls the progress of a task. */
public interface ProgressIndicator {
  void cancel();

  boolean isCanceled();

  default boolean isModal() {
    return false;
  }

  default void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }

  default void setText(String text) {
  }

  default void setText2(String text) {
  }

  default void setFraction(double fraction) {
  }

  default void setIndeterminate(boolean indeterminate) {
  }
}
