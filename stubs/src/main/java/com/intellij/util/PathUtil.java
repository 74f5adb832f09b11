// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class PathUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The last segment of a '/'- or '\\'-separated path. */
  public static String getFileName(String path) {
    int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return i < 0 ? path : path.substring(i + 1);
  }

  /** The path up to its last slash, or "" when it has none. */
  public static String getParentPath(String path) {
    String p = toSystemIndependentName(path);
    int i = p.lastIndexOf('/');
    return i < 0 ? "" : p.substring(0, i);
  }
}
