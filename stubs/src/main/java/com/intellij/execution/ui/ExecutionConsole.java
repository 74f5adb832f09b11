// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;

/** The console part of a run tab. */
public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  default JComponent getPreferredFocusableComponent() {
    return getComponent();
  }
}
