// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

/** Whether a task starts in the background. */
public interface PerformInBackgroundOption {
  PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

  boolean shouldStartInBackground();
}
