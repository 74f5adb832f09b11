// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

public class OnePixelSplitter extends JBSplitter {
  public OnePixelSplitter(boolean vertical, float proportion) {
    super(vertical, proportion);
    setDividerWidth(1);
  }
}
