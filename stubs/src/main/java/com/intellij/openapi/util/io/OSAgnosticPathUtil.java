// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  /** "/x", "//server/x" and "C:/x" are absolute, whatever the system. */
  public static boolean isAbsolute(String path) {
    if (path.startsWith("/")) return true;
    return path.length() >= 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }

  /** Whether the path begins with a drive such as "C:". */
  public static boolean startsWithWindowsDrive(String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
  }
}
