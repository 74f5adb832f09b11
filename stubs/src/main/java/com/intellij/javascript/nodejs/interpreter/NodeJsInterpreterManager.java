// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/** The project's node: the system property node.path, else the first "node" on PATH. */
public class NodeJsInterpreterManager {
  private static final Map<Project, NodeJsInterpreterManager> MANAGERS = new ConcurrentHashMap<>();
  private volatile NodeJsInterpreter interpreter;

  public static NodeJsInterpreterManager getInstance(Project project) {
    return MANAGERS.computeIfAbsent(project, p -> new NodeJsInterpreterManager());
  }

  public NodeJsInterpreter getInterpreter() {
    if (interpreter == null) {
      String path = System.getProperty("node.path");
      if (path == null) {
        String exe = System.getProperty("os.name").startsWith("Windows") ? "node.exe" : "node";
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
          File candidate = new File(dir, exe);
          if (candidate.canExecute()) {
            path = candidate.getPath();
            break;
          }
        }
      }
      if (path != null) interpreter = new NodeJsInterpreter(path);
    }
    return interpreter;
  }

  /** The project's interpreter as set in its settings: the project default. */
  public NodeJsInterpreterRef getInterpreterRef() {
    return NodeJsInterpreterRef.createProjectRef();
  }

  public void setInterpreter(NodeJsInterpreter interpreter) {
    this.interpreter = interpreter;
  }
}
