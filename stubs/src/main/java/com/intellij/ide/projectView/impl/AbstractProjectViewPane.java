// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.projectView.impl;

import javax.swing.JTree;

/** One view of the project tree. */
public class AbstractProjectViewPane {
  private final JTree tree;

  public AbstractProjectViewPane(JTree tree) {
    this.tree = tree;
  }

  public JTree getTree() {
    return tree;
  }
}
