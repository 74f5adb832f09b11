// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

/** An element that names a declaration. */
public interface GoResolvable extends GoCompositeElement {
  /** The declaration named; null when it names none. */
  default PsiElement resolve() {
    com.intellij.psi.PsiReference reference = getReference();
    return reference == null ? null : reference.resolve();
  }
}
