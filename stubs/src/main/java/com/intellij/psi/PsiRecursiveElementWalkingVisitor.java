// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** Visits an element and, through visitElement, all elements under it. */
public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
