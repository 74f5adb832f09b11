// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The call hierarchy view of one element: the tree of its callers or of its callees, as the language builds it. */
public abstract class CallHierarchyBrowserBase implements HierarchyBrowser {
  protected final Project myProject;
  private final PsiElement element;
  private HierarchyTreeStructure treeStructure;

  protected CallHierarchyBrowserBase(Project project, PsiElement method) {
    myProject = project;
    element = method;
  }

  public static String getCallerType() {
    return "Caller Methods";
  }

  public static String getCalleeType() {
    return "Callee Methods";
  }

  /** The tree of the view [type] for [psiElement]; null when the language shows none. */
  protected abstract HierarchyTreeStructure createHierarchyTreeStructure(String type, PsiElement psiElement);

  /** The scope the view searches; the stand-in host offers no scope choice, so the whole project. */
  protected String getCurrentScopeType() {
    return HierarchyTreeStructure.SCOPE_PROJECT;
  }

  /** Shows the tree of the view [typeName]. */
  public void changeView(String typeName) {
    treeStructure = createHierarchyTreeStructure(typeName, element);
  }

  /** The tree shown; null before a view is chosen. */
  public HierarchyTreeStructure getTreeStructure() {
    return treeStructure;
  }
}
