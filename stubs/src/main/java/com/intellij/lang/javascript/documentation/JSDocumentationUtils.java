// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class JSDocumentationUtils {
  /** A leaf stands for the element it is part of; other elements stand for themselves. */
  public static PsiElement getOriginalElementOrParentIfLeaf(PsiElement element) {
    if (element == null) return null;
    PsiElement parent = element.getParent();
    boolean leaf = element.getChildren().length == 0;
    return leaf && parent != null && !(parent instanceof PsiFile) ? parent : element;
  }
}
