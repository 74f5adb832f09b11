// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ui;

/** The node of a module (grouping by module). */
public class InspectionModuleNode extends InspectionTreeNode {
  public InspectionModuleNode(String moduleName) {
    super(moduleName);
  }
}
