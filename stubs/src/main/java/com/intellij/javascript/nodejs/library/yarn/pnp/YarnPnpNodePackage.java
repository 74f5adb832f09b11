// Stand-in for the Node.js interpreter and package infrastructure: only the members this project calls.
package com.intellij.javascript.nodejs.library.yarn.pnp;

/** A package Yarn Plug'n'Play keeps inside a zip archive. */
public final class YarnPnpNodePackage {
  public static boolean isYarnName(String path) {
    return path != null && path.replace('\\', '/').contains(".zip/");
  }
}
