// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Who checks a TypeScript file for errors. */
public abstract class TypeScriptAnnotatorCheckerProvider {
  /** TypeScript files (.ts, .tsx, .mts, .cts) are checked by the language service; other files by nobody. */
  public static TypeScriptAnnotatorCheckerProvider getCheckerProvider(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    String ext = file.getVirtualFile().getExtension();
    return ext != null && (ext.equals("ts") || ext.equals("tsx") || ext.equals("mts") || ext.equals("cts"))
           ? TypeScriptLanguageServiceAnnotatorCheckerProvider.INSTANCE : null;
  }
}
