// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

/** The provider that excludes types; only its template carrier cleanup is used here. */
public final class PhpExcludeTypeTP {
  public static final PhpCharTypeKey TYPE_KEY = new PhpCharTypeKey('\u0101');

  /** The type without an exclusion wrapper "#ā(type)(excluded)": the wrapped type. */
  public static String sanitizeTemplateCarrier(String type) {
    if (!TYPE_KEY.isSigned(type)) return type;
    int end = type.indexOf(')');
    return type.startsWith("(", 2) && end > 0 ? type.substring(3, end) : type;
  }
}
