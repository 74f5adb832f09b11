// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi;

public final class JSTypeUtils {
  private JSTypeUtils() {
  }

  /** The type as it matters at [context]; the stand-in has no narrowing, so the type itself. */
  public static JSType getValuableType(JSType type, JSElement context) {
    return type;
  }
}
