// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.text;

public final class StringsKmp {
  /** The hash String.hashCode gives for the same characters. */
  public static int stringHashCode(CharSequence chars) {
    int h = 0;
    for (int i = 0; i < chars.length(); i++) h = 31 * h + chars.charAt(i);
    return h;
  }
}
