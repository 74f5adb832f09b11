// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.util;

/** A package chosen by name (looked up for the interpreter) or a fixed package folder. */
public final class NodePackageRef {
  private final String myIdentifier;
  private final NodePackage myPackage;

  private NodePackageRef(String identifier, NodePackage nodePackage) {
    myIdentifier = identifier;
    myPackage = nodePackage;
  }

  public static NodePackageRef create(String identifier) {
    return new NodePackageRef(identifier, null);
  }

  public static NodePackageRef create(NodePackage nodePackage) {
    return new NodePackageRef(null, nodePackage);
  }

  /** The package name the reference stands for ("npm", "yarn", "pnpm"), or null for a fixed folder. */
  public String getIdentifier() {
    return myIdentifier;
  }

  public NodePackage getConstantPackage() {
    return myPackage;
  }
}
