// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The dialect of a file by its extension, and the project's JavaScript level (ES6 unless the js.language.level property says otherwise). */
public final class DialectDetector {
  private static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", DialectOptionHolder.TS);
  private static final JSLanguageDialect ECMA6 = new JSLanguageDialect("ECMAScript 6", DialectOptionHolder.JS);

  private DialectDetector() {
  }

  public static JSLanguageDialect getLanguageDialect(VirtualFile file, Project project) {
    String extension = file.getExtension();
    if (extension == null) return null;
    return switch (extension) {
      case "ts", "tsx", "mts", "cts" -> TYPESCRIPT;
      case "js", "jsx", "mjs", "cjs" -> ECMA6;
      default -> null;
    };
  }

  /** Whether [element] lies in a TypeScript file (the file a completion copy was made of counts). */
  public static boolean isTypeScript(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    VirtualFile vf = file == null ? null : file.getOriginalFile().getVirtualFile();
    JSLanguageDialect dialect = vf == null ? null : getLanguageDialect(vf, element.getProject());
    return dialect != null && dialect.getOptionHolder().isTypeScript();
  }

  public static JSLanguageLevel getConfiguredJSLevel(VirtualFile file, Project project) {
    return JSLanguageLevel.valueOf(System.getProperty("js.language.level", JSLanguageLevel.ES6.name()));
  }

  /** The dialect of [element]'s file, or null. */
  public static DialectOptionHolder dialectOfElement(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    VirtualFile vf = file == null ? null : file.getOriginalFile().getVirtualFile();
    JSLanguageDialect dialect = vf == null ? null : getLanguageDialect(vf, element.getProject());
    return dialect == null ? null : dialect.getOptionHolder();
  }

  /** Whether [element]'s dialect has [feature]: types are TypeScript's. */
  public static boolean hasFeature(com.intellij.psi.PsiElement element, com.intellij.lang.javascript.dialects.JSLanguageFeature feature) {
    return isTypeScript(element);
  }

  /** Whether [element] lies in an ActionScript (.as) file. */
  public static boolean isActionScript(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    VirtualFile vf = file == null ? null : file.getOriginalFile().getVirtualFile();
    return vf != null && "as".equals(vf.getExtension());
  }
}
