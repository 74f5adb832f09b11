// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

/** Names as imports resolve them; the stand-in framework keeps no imports, so a name stays as written. */
public final class JSImportHandlingUtil {
  private JSImportHandlingUtil() {
  }

  public static String resolveTypeName(String name, PsiElement context) {
    return name;
  }
}
