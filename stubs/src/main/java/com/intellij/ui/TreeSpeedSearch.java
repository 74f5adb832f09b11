// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JTree;

/** Type-to-find in a tree: the stand-in relies on Swing's own prefix navigation of JTree. */
public final class TreeSpeedSearch {
  private final JTree tree;

  private TreeSpeedSearch(JTree tree) {
    this.tree = tree;
  }

  public static TreeSpeedSearch installOn(JTree tree) {
    return new TreeSpeedSearch(tree);
  }

  public JTree getComponent() {
    return tree;
  }
}
