// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiElementBase;

/** The root of a PSI tree built in code, for one file of a project. */
public abstract class PsiFileImpl extends PsiElementBase implements PsiFile {
  private final Project project;
  private final VirtualFile virtualFile;
  private final String name;

  /**
   * Built from a project, file and name with no view provider or AST, unlike the platform's
   * PsiFileImpl, which wraps a FileViewProvider and parses its text.
   */
  protected PsiFileImpl(Project project, VirtualFile virtualFile, String name) {
    this.project = project;
    this.virtualFile = virtualFile;
    this.name = name != null ? name : virtualFile != null ? virtualFile.getName() : "dummy";
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public PsiManager getManager() {
    return project == null ? null : PsiManager.getInstance(project);
  }

  @Override
  public abstract Language getLanguage();

  @Override
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public com.intellij.psi.PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  public abstract FileType getFileType();
}
