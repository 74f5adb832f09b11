// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.treeStructure;

/** A tree of simple nodes from its root. */
public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();

  public Object[] getChildElements(Object element) {
    return ((SimpleNode)element).getChildren();
  }
}
