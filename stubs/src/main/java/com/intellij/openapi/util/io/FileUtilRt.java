// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.io;

public final class FileUtilRt {
  /** [name] without the part from its last dot on. */
  public static CharSequence getNameWithoutExtension(CharSequence name) {
    int dot = name.toString().lastIndexOf('.');
    return dot < 0 ? name : name.subSequence(0, dot);
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
