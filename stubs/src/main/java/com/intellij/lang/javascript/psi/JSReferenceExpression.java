// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** A reference such as "a.b". */
public interface JSReferenceExpression extends PsiElement {
  boolean hasQualifier();

  /** The "a" of "a.b": the first expression among the children; null without a qualifier. */
  default JSExpression getQualifier() {
    if (!hasQualifier()) return null;
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression expression) return expression;
    }
    return null;
  }

  /** The referenced name: the text after the last qualifier delimiter. */
  default String getReferenceName() {
    PsiElement nameElement = getReferenceNameElement();
    return nameElement == null ? null : nameElement.getText();
  }

  /** The last child, which holds the referenced name. */
  default PsiElement getReferenceNameElement() {
    return getLastChild();
  }

  /** The element the reference points at, or null. */
  default PsiElement resolve() {
    com.intellij.psi.PsiReference reference = getReference();
    return reference == null ? null : reference.resolve();
  }

  /** Renames the reference through its PSI reference. */
  default PsiElement handleElementRename(String newElementName) {
    com.intellij.psi.PsiReference reference = getReference();
    if (reference == null) throw new UnsupportedOperationException("no reference to rename");
    return reference.handleElementRename(newElementName);
  }

  /** Whether the reference resolves to [element]. */
  default boolean isReferenceTo(PsiElement element) {
    return element != null && resolve() == element;
  }
}
