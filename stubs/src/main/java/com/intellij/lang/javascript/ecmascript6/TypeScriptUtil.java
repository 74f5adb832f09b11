// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.openapi.vfs.VirtualFile;

public final class TypeScriptUtil {
  private TypeScriptUtil() {
  }

  /** A .ts, .tsx, .mts or .cts file (declaration files included). */
  public static boolean isTypeScriptFile(VirtualFile file) {
    String name = file.getName();
    return name.endsWith(".ts") || name.endsWith(".tsx") || name.endsWith(".mts") || name.endsWith(".cts");
  }

  /** The type as written at [context]. */
  public static String getShortestTypeNameInContext(com.intellij.lang.javascript.psi.JSType type, com.intellij.psi.PsiElement context) {
    return type.getTypeText(com.intellij.lang.javascript.psi.JSType.TypeTextFormat.CODE);
  }
}
