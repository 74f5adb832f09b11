// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter;

/** A node executable. */
public class NodeJsInterpreter {
  private final String path;

  public NodeJsInterpreter(String path) {
    this.path = path;
  }

  public String getInterpreterSystemDependentPath() {
    return path;
  }

  @Override
  public String toString() {
    return path;
  }
}
