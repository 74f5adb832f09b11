// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Where JavaScript files sit in a project. */
public final class JSProjectUtil {
  private JSProjectUtil() {
  }

  /** Whether [element] lies in library code: a file under node_modules. */
  public static boolean isInLibrary(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && file.getVirtualFile() != null && file.getVirtualFile().getPath().contains("/node_modules/");
  }
}
