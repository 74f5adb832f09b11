// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;

/** An element reached under a substitution of type parameters. */
public class GoElementWithSubst<T extends PsiElement> {
  private final T element;
  private final Object substitution;

  public GoElementWithSubst(T element, Object substitution) {
    this.element = element;
    this.substitution = substitution;
  }

  public T getElement() {
    return element;
  }

  public Object getSubstitution() {
    return substitution;
  }

  /** The instantiated type the substitution comes from; null when there is none. */
  public com.selradex.psi.GoType getSubstitutionSource() {
    return substitution instanceof com.selradex.psi.GoType type ? type : null;
  }
}
