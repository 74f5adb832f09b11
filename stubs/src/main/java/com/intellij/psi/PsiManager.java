// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;

public abstract class PsiManager {
  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManagerImpl.class);
  }

  public abstract Project getProject();

  public abstract PsiFile findFile(VirtualFile file);

  public abstract PsiDirectory findDirectory(VirtualFile file);

  public boolean areElementsEquivalent(PsiElement a, PsiElement b) {
    return a == b || a != null && a.equals(b);
  }

  /** Drops the cached PSI of files, so they are read again. */
  public void dropPsiCaches() {
  }

  public boolean isInProject(PsiElement element) {
    return true;
  }
}
