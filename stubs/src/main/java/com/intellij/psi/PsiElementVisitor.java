// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
  };

  public void visitElement(PsiElement element) {
  }

  public void visitComment(PsiComment comment) {
    visitElement(comment);
  }

  public void visitWhiteSpace(PsiWhiteSpace space) {
    visitElement(space);
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
