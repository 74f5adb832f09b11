// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

/** Where a type comes from: an element, or nowhere in particular. */
public final class JSTypeSource {
  public static final JSTypeSource EMPTY = new JSTypeSource(null);

  private final PsiElement mySourceElement;

  public JSTypeSource(PsiElement sourceElement) {
    mySourceElement = sourceElement;
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }
}
