// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;

import javax.swing.JPanel;

/** A chooser of a package of the descriptor's names; holds the selection. */
public class NodePackageField extends JPanel {
  private final NodeJsInterpreterField myInterpreterField;
  private final NodePackageDescriptor myDescriptor;
  private NodePackage mySelected;

  public NodePackageField(NodeJsInterpreterField interpreterField, NodePackageDescriptor descriptor, Object fileChooserDescriptor) {
    myInterpreterField = interpreterField;
    myDescriptor = descriptor;
  }

  public NodePackage getSelected() {
    return mySelected;
  }

  public void setSelected(NodePackage selected) {
    mySelected = selected;
  }
}
