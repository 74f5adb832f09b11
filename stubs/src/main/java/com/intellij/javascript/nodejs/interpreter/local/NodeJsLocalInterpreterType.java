// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;

public final class NodeJsLocalInterpreterType {
  private NodeJsLocalInterpreterType() {
  }

  /** Whether the reference means "the node found on PATH": the project default when node.path does not name one. */
  public static boolean isNodeFromPathRef(NodeJsInterpreterRef ref) {
    return ref.isProjectRef() && System.getProperty("node.path") == null;
  }
}
