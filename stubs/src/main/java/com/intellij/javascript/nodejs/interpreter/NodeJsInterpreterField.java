// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

import javax.swing.JPanel;

/** A chooser of the node interpreter; holds the selection. */
public class NodeJsInterpreterField extends JPanel {
  private final Project myProject;
  private NodeJsInterpreter myInterpreter;

  public NodeJsInterpreterField(Project project) {
    myProject = project;
  }

  public NodeJsInterpreter getInterpreter() {
    return myInterpreter;
  }

  public void setInterpreter(NodeJsInterpreter interpreter) {
    myInterpreter = interpreter;
  }
}
