// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

/** A view a file can be selected in (extension point selectInTarget). */
public interface SelectInTarget {
  boolean canSelect(SelectInContext context);

  void selectIn(SelectInContext context, boolean requestFocus);

  default String getToolWindowId() {
    return null;
  }
}
