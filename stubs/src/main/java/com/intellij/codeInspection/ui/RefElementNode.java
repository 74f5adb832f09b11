// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.reference.RefEntity;

/** The node of a reported-on entity (a file) with its problems below. */
public class RefElementNode extends InspectionTreeNode {
  public RefElementNode(RefEntity entity) {
    super(entity);
  }

  public RefEntity getElement() {
    return (RefEntity)getUserObject();
  }

  @Override
  public String toString() {
    return getElement().getName();
  }
}
