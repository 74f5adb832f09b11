// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

public final class PhpPsiUtil {
  public static boolean isOfType(PsiElement element, IElementType type) {
    return element != null && element.getNode() != null && element.getNode().getElementType() == type;
  }

  /** The next sibling that is not white space (nor a comment, when asked). */
  public static PsiElement getNextSiblingIgnoreWhitespace(PsiElement element, boolean ignoreComments) {
    if (element == null) return null;
    PsiElement next = element.getNextSibling();
    while (next instanceof PsiWhiteSpace || ignoreComments && next instanceof PsiComment) next = next.getNextSibling();
    return next;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getChildByCondition(PsiElement element, Condition<? super PsiElement> condition) {
    for (PsiElement child = element == null ? null : element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (condition.value(child)) return (T)child;
    }
    return null;
  }

  /** The nearest strict ancestor meeting the condition; null once an ancestor meets the stop condition or at the file. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentByCondition(PsiElement element, Condition<? super PsiElement> condition,
                                                              Condition<? super PsiElement> stopCondition) {
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      if (condition.value(e)) return (T)e;
      if (stopCondition != null && stopCondition.value(e) || e instanceof PsiFile) return null;
    }
    return null;
  }

  public static <T extends PsiElement> T getParentOfClass(PsiElement element, Class<T> aClass) {
    return getParentOfClass(element, true, aClass);
  }

  public static <T extends PsiElement> T getParentOfClass(PsiElement element, boolean strict, Class<T> aClass) {
    for (PsiElement e = element == null ? null : strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  /** The literal as written. */
  public static String getLiteralText(PsiElement element) {
    return element.getText();
  }
}
