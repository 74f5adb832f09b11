// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import javax.swing.Icon;

/** Icons drawn over each other. */
public final class LayeredIcon {
  /** The add icon with a drop-down mark. */
  public static final Icon ADD_WITH_DROPDOWN = AllIcons.General.ArrowDown;

  private LayeredIcon() {
  }
}
