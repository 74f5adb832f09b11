// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Search within the given elements. */
public class LocalSearchScope extends SearchScope {
  private final PsiElement[] scope;

  public LocalSearchScope(PsiElement... scope) {
    this.scope = scope.clone();
  }

  @Override
  public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
    for (PsiElement element : scope) {
      com.intellij.psi.PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file != null && file.equals(psiFile.getVirtualFile())) return true;
    }
    return false;
  }

  public PsiElement[] getScope() {
    return scope.clone();
  }
}
