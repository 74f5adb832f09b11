// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.navigation;

import javax.swing.Icon;

/** How an item shows in lists and trees: its text and icon. */
public interface ItemPresentation {
  String getPresentableText();

  default Icon getIcon(boolean unused) {
    return null;
  }
}
