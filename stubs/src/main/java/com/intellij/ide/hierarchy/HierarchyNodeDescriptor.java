// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** A node of a hierarchy tree: the element it shows and the node above it. */
public abstract class HierarchyNodeDescriptor {
  protected final Project myProject;
  private final HierarchyNodeDescriptor parentDescriptor;
  private final PsiElement element;
  protected final boolean myIsBase;

  protected HierarchyNodeDescriptor(Project project, HierarchyNodeDescriptor parentDescriptor, PsiElement element, boolean isBase) {
    myProject = project;
    this.parentDescriptor = parentDescriptor;
    this.element = element;
    myIsBase = isBase;
  }

  public PsiElement getPsiElement() {
    return element;
  }

  public HierarchyNodeDescriptor getParentDescriptor() {
    return parentDescriptor;
  }

  public final Project getProject() {
    return myProject;
  }
}
