// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.selradex.psi.GoNamedElement;
import com.selradex.psi.GoTypeSpec;

/** Takes the type declarations named like the requested name (all of them in completion); [origin] is where the walk starts. */
public class GoTypeProcessor extends GoScopeProcessor {
  private final PsiElement requestedNameElement;
  private final boolean completion;

  public GoTypeProcessor(PsiElement requestedNameElement, PsiElement origin, boolean isCompletion) {
    this.requestedNameElement = requestedNameElement;
    this.completion = isCompletion;
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (!(element instanceof GoTypeSpec spec)) return true;
    if (!completion && (spec.getName() == null || !spec.getName().equals(getDesiredName()))) return true;
    return processInner(spec, state);
  }

  /** Takes a matching declaration: a resolve stops at it, a completion goes on. */
  protected boolean processInner(GoNamedElement o, ResolveState state) {
    return completion;
  }

  @Override
  public boolean isCompletion() {
    return completion;
  }

  @Override
  public String getDesiredName() {
    return requestedNameElement == null ? null : requestedNameElement.getText();
  }
}
