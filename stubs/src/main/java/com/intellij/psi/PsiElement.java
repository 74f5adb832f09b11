// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  Language getLanguage();

  PsiManager getManager();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  int getTextLength();

  int getTextOffset();

  String getText();

  default char[] textToCharArray() {
    return getText().toCharArray();
  }

  default boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  default boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  PsiElement findElementAt(int offset);

  /** Whether [another] is the same element. */
  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  default PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  default boolean isValid() {
    return true;
  }

  default boolean isPhysical() {
    return true;
  }

  default boolean isWritable() {
    return true;
  }

  default PsiElement getNavigationElement() {
    return this;
  }

  default PsiElement getOriginalElement() {
    return this;
  }

  default PsiElement getContext() {
    return getParent();
  }

  /** The syntax node behind this element; null where the tree has none. */
  default com.intellij.lang.ASTNode getNode() {
    return null;
  }

  /** Where references to this element may be: its file. */
  default com.intellij.psi.search.SearchScope getUseScope() {
    PsiFile file = getContainingFile();
    return new com.intellij.psi.search.LocalSearchScope(file != null ? file : this);
  }

  void accept(PsiElementVisitor visitor);

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      child.accept(visitor);
    }
  }

  default PsiElement addAfter(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("addAfter");
  }

  default PsiElement addBefore(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("addBefore");
  }

  default PsiElement replace(PsiElement newElement) {
    throw new UnsupportedOperationException("replace");
  }

  default void delete() {
    throw new UnsupportedOperationException("delete");
  }

  default PsiElement copy() {
    return this;
  }
}
