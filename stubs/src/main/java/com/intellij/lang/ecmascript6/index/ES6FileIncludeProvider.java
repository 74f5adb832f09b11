// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.ecmascript6.index;

public final class ES6FileIncludeProvider {
  private ES6FileIncludeProvider() {
  }

  /** The path of an import without its query or fragment (as bundlers add: "./a.css?inline"). */
  public static String preProcessPath(String path) {
    int end = path.length();
    int query = path.indexOf('?');
    if (query >= 0) end = query;
    int fragment = path.indexOf('#');
    if (fragment >= 0 && fragment < end) end = fragment;
    return path.substring(0, end).trim();
  }
}
