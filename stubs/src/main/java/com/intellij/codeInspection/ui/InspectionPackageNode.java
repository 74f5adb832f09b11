// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

/** The node of a package (grouping by package). */
public class InspectionPackageNode extends InspectionTreeNode {
  public InspectionPackageNode(String packageName) {
    super(packageName);
  }
}
