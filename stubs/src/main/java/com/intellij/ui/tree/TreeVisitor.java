// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.tree;

import javax.swing.tree.TreePath;

/** Walks tree paths; the answer says whether to go on. */
public interface TreeVisitor {
  enum Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

  Action visit(TreePath path);
}
