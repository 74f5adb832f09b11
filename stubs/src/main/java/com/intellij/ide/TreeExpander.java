// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

public interface TreeExpander {
  void expandAll();

  void collapseAll();

}
