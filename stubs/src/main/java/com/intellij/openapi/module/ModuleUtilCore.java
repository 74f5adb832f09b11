// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ModuleUtilCore {
  /** The module whose content roots hold [file]. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null || project == null) return null;
    return ProjectFileIndex.getInstance(project).getModuleForFile(file);
  }

  public static Module findModuleForFile(PsiFile file) {
    return file == null ? null : findModuleForFile(file.getVirtualFile(), file.getProject());
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : findModuleForFile(file.getOriginalFile());
  }
}
