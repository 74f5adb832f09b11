// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon;

import javax.swing.Icon;

/** A mark shown in the editor gutter. */
public interface GutterMark {
  Icon getIcon();

  String getTooltipText();
}
