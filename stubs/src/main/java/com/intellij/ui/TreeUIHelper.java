// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.JTree;

/** Tree helpers; the stand-in host's trees search by typing through Swing's own prefix search. */
public class TreeUIHelper {
  private static final TreeUIHelper INSTANCE = new TreeUIHelper();

  public static TreeUIHelper getInstance() {
    return INSTANCE;
  }

  public void installTreeSpeedSearch(JTree tree) {
  }
}
