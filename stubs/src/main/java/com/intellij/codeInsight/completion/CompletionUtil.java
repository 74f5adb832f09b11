// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Maps elements of a completion copy of a file back to the original file. */
public final class CompletionUtil {
  private CompletionUtil() {
  }

  /**
   * The element of the original file at [psi]'s range and of its class; [psi] itself when its file is
   * no copy; null when the original holds no such element.
   */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T psi) {
    PsiFile file = psi.getContainingFile();
    if (file == null || file.getOriginalFile() == file) return psi;
    if (psi == file) return (T)file.getOriginalFile();
    TextRange range = psi.getTextRange();
    for (PsiElement e = file.getOriginalFile().findElementAt(range.getStartOffset()); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getTextRange().equals(range) && psi.getClass().isInstance(e)) return (T)e;
      if (e.getTextRange().getLength() > range.getLength()) break;
    }
    return null;
  }

  public static <T extends PsiElement> T getOriginalOrSelf(T psi) {
    T original = getOriginalElement(psi);
    return original != null ? original : psi;
  }
}
