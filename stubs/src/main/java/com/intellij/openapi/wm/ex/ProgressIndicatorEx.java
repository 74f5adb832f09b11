// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.progress.ProgressIndicator;

/** A progress indicator others may follow. */
public interface ProgressIndicatorEx extends ProgressIndicator {
}
