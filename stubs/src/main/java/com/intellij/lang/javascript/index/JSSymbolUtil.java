// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.index;

public final class JSSymbolUtil {
  /** A name usable after a dot: an identifier or a number. */
  public static boolean isValidPropertyName(String name) {
    if (name == null || name.isEmpty()) return false;
    if (name.chars().allMatch(Character::isDigit)) return true;
    if (!Character.isJavaIdentifierStart(name.charAt(0))) return false;
    return name.chars().skip(1).allMatch(Character::isJavaIdentifierPart);
  }

  /** The name in quotes when it is not a valid property name. */
  public static String quoteIfSpecialPropertyName(String name, boolean forceQuote, char quote) {
    if (!forceQuote && isValidPropertyName(name)) return name;
    return quote + name.replace("\\", "\\\\").replace(String.valueOf(quote), "\\" + quote) + quote;
  }
}
