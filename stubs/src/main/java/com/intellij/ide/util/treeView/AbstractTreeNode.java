// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.util.treeView;

/** A node of a project tree wrapping a value (a PSI element, a file, …). */
public abstract class AbstractTreeNode<T> {
  private final T value;

  protected AbstractTreeNode(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }
}
