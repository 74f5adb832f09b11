// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

/** Is shown the declarations of a scope; returns false to stop. */
public interface PsiScopeProcessor {
  boolean execute(PsiElement element, ResolveState state);
}
