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

  default boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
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

  default PsiElement add(PsiElement element) {
    throw new UnsupportedOperationException("add");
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

  /** Adds copies of the siblings [first]..[last] as the last children; returns the first added. */
  default PsiElement addRange(PsiElement first, PsiElement last) {
    return addRangeBefore(first, last, null);
  }

  /** Adds the siblings [first]..[last] before [anchor] (at the end when null); returns the first added. */
  default PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement firstAdded = null;
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) {
      PsiElement added = anchor == null ? add(e) : addBefore(e, anchor);
      if (firstAdded == null) firstAdded = added;
    }
    return firstAdded;
  }

  /** Adds the siblings [first]..[last] after [anchor] (at the start when null); returns the first added. */
  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement firstAdded = null;
    PsiElement previous = anchor;
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) {
      PsiElement added = previous == null ? addBefore(e, getFirstChild()) : addAfter(e, previous);
      if (firstAdded == null) firstAdded = added;
      previous = added;
    }
    return firstAdded;
  }

  /** Deletes the children [first]..[last]. */
  default void deleteChildRange(PsiElement first, PsiElement last) {
    java.util.List<PsiElement> range = new java.util.ArrayList<>();
    for (PsiElement e = first; e != null; e = e == last ? null : e.getNextSibling()) range.add(e);
    range.forEach(PsiElement::delete);
  }

  /** Shows [processor] the declarations this element makes visible at [place]; a plain element makes none. */
  default boolean processDeclarations(com.intellij.psi.scope.PsiScopeProcessor processor, ResolveState state, PsiElement lastParent,
                                      PsiElement place) {
    return true;
  }
}
