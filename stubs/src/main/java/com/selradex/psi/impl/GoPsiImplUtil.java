// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignatureOwner;

/** Helpers of the Go PSI implementation. */
public final class GoPsiImplUtil {
  /** The number of parameters of a function; -1 without a signature. */
  public static int getArity(GoSignatureOwner owner) {
    if (owner.getSignature() == null) return -1;
    GoParameters parameters = owner.getSignature().getParameters();
    return parameters == null ? 0 : parameters.getDefinitionList().size();
  }

  private static final com.intellij.openapi.util.Key<com.intellij.psi.PsiElement> CONTEXT = com.intellij.openapi.util.Key.create("go.resolve.context");

  /** A resolve state that carries [context], the element types are seen from. */
  public static com.intellij.psi.ResolveState createContextOnElement(com.intellij.psi.PsiElement context) {
    return context == null ? com.intellij.psi.ResolveState.initial() : com.intellij.psi.ResolveState.initial().put(CONTEXT, context);
  }

  /** The element of [createContextOnElement]; null for another state. */
  public static com.intellij.psi.PsiElement getContextElement(com.intellij.psi.ResolveState state) {
    return state == null ? null : state.get(CONTEXT);
  }
}
