// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class GoPsiTreeUtil {
  private GoPsiTreeUtil() {
  }

  /** A walker over Go trees: give it a root with withRoot. */
  public static com.intellij.psi.SyntaxTraverser<PsiElement> goTraverser() {
    return com.intellij.psi.SyntaxTraverser.psiTraverser();
  }

  /** The outermost ancestor of [element] (or [element] itself unless [strict]) that meets [condition]; null for none. */
  public static PsiElement findTopmostParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    PsiElement result = null;
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (condition.value(e)) result = e;
    }
    return result;
  }
}
