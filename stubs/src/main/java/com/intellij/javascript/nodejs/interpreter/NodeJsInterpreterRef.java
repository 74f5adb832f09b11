// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

/** A reference to a node interpreter: the project's default one, or one at a path. */
public final class NodeJsInterpreterRef {
  private static final NodeJsInterpreterRef PROJECT_DEFAULT = new NodeJsInterpreterRef(null);
  private final String myPath;

  private NodeJsInterpreterRef(String path) {
    myPath = path;
  }

  public static NodeJsInterpreterRef createProjectRef() {
    return PROJECT_DEFAULT;
  }

  public static NodeJsInterpreterRef create(String path) {
    return new NodeJsInterpreterRef(path);
  }

  public boolean isProjectRef() {
    return myPath == null;
  }

  public NodeJsInterpreter resolve(Project project) {
    return myPath == null ? NodeJsInterpreterManager.getInstance(project).getInterpreter() : new NodeJsInterpreter(myPath);
  }
}
