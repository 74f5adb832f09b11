// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JScrollPane;
import java.awt.Component;

public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }
}
