// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

/** Takes the declarations a resolve or completion walk meets, one by one. */
public abstract class GoScopeProcessor {
  /** Takes [element]; false stops the walk. */
  public abstract boolean execute(PsiElement element, ResolveState state);

  /** Whether the walk collects every candidate for completion rather than resolving one name. */
  public boolean isCompletion() {
    return false;
  }

  /** The name looked for; null when any name will do. */
  public String getDesiredName() {
    return null;
  }
}
