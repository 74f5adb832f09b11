// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.treeStructure;

import java.util.Arrays;

/** A node of a tree built from a structure: its children, its name, and what makes two nodes the same across rebuilds. */
public abstract class SimpleNode {
  public abstract SimpleNode[] getChildren();

  public String getName() {
    return toString();
  }

  /** The node is the same as another of its class with equal objects; by default only itself. */
  public Object[] getEqualityObjects() {
    return new Object[]{System.identityHashCode(this)};
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o != null && o.getClass() == getClass() && Arrays.equals(((SimpleNode)o).getEqualityObjects(), getEqualityObjects());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(getEqualityObjects());
  }
}
