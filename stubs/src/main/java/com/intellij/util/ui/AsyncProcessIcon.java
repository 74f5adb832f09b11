// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import com.intellij.openapi.Disposable;
import javax.swing.JLabel;

/** A busy indicator; the stand-in shows a plain "…" label and has no animation to stop on dispose. */
public class AsyncProcessIcon extends JLabel implements Disposable {
  public AsyncProcessIcon(String name) {
    super("\u2026");
    setName(name);
  }

  @Override
  public void dispose() {
  }
}
