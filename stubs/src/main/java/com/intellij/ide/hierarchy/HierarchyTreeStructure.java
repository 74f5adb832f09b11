// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;

/** The tree of a hierarchy view: the base node and how the children of a node are found. */
public abstract class HierarchyTreeStructure {
  /** The scope names a hierarchy view offers. */
  public static final String SCOPE_PROJECT = "Production";
  public static final String SCOPE_ALL = "All";
  public static final String SCOPE_CLASS = "This Class";

  protected final Project myProject;
  protected HierarchyNodeDescriptor myBaseDescriptor;

  protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
    myProject = project;
    myBaseDescriptor = baseDescriptor;
  }

  public final HierarchyNodeDescriptor getBaseDescriptor() {
    return myBaseDescriptor;
  }

  protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);

  /** The children the tree shows under [element], a node of it. */
  public Object[] getChildElements(Object element) {
    return element instanceof HierarchyNodeDescriptor descriptor ? buildChildren(descriptor) : new Object[0];
  }

  /** The scope named [scopeType]: the element's own file for "This Class", else the whole project. */
  protected SearchScope getSearchScope(String scopeType, PsiElement thisClass) {
    if (SCOPE_CLASS.equals(scopeType) && thisClass != null) {
      PsiFile file = thisClass instanceof PsiFile f ? f : thisClass.getContainingFile();
      return new LocalSearchScope(file != null ? file : thisClass);
    }
    return GlobalSearchScope.projectScope(myProject);
  }
}
