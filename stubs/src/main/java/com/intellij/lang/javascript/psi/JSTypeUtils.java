// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi;

public final class JSTypeUtils {
  private JSTypeUtils() {
  }

  /** The type as it matters at [context]; the stand-in has no narrowing, so the type itself. */
  public static JSType getValuableType(JSType type, JSElement context) {
    return type;
  }

  /** Whether [type] is a Promise (by its written name). */
  public static boolean isPromiseLikeType(JSType type) {
    if (type == null) return false;
    String text = type.getTypeText(JSType.TypeTextFormat.CODE);
    return text.equals("Promise") || text.startsWith("Promise<") || text.equals("PromiseLike") || text.startsWith("PromiseLike<");
  }

  /** A value of [type] to write in code: 0, "", false, [], {}, or null for other types. */
  public static String defaultValueOfType(JSType type) {
    if (type == null) return "null";
    String text = type.getTypeText(JSType.TypeTextFormat.CODE);
    if (text.equals("number") || text.equals("bigint")) return text.equals("number") ? "0" : "0n";
    if (text.equals("string")) return "\"\"";
    if (text.equals("boolean")) return "false";
    if (text.endsWith("[]") || text.startsWith("Array<")) return "[]";
    if (text.equals("void") || text.equals("undefined")) return "undefined";
    if (text.startsWith("{")) return "{}";
    return "null";
  }
}
