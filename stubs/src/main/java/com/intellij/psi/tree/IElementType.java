// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.tree;

/** The kind of a node of a syntax tree; identity is the kind. */
public class IElementType {
  private final String debugName;

  public IElementType(String debugName) {
    this.debugName = debugName;
  }

  public String getDebugName() {
    return debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}
