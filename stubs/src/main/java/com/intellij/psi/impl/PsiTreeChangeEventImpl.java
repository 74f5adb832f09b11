// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.psi.PsiManager;

/** A change of a project's PSI trees. */
public class PsiTreeChangeEventImpl {
  private final PsiManager manager;

  public PsiTreeChangeEventImpl(PsiManager manager) {
    this.manager = manager;
  }

  public PsiManager getManager() {
    return manager;
  }
}
