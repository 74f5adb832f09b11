// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class PathUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path up to its last slash, or "" when it has none. */
  public static String getParentPath(String path) {
    String p = toSystemIndependentName(path);
    int i = p.lastIndexOf('/');
    return i < 0 ? "" : p.substring(0, i);
  }
}
