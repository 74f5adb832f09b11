// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;

/** Makes the hierarchy view of a language's elements (registered as callHierarchyProvider and the like). */
public interface HierarchyProvider {
  /** The element the view is asked for at [dataContext]; null when there is none. */
  PsiElement getTarget(DataContext dataContext);

  HierarchyBrowser createHierarchyBrowser(PsiElement target);

  /** Called when the view is shown: it picks the tree to show first. */
  void browserActivated(HierarchyBrowser hierarchyBrowser);
}
