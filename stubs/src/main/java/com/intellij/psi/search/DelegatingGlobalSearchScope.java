// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** A scope that asks another one; subclasses narrow it. */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
    myBaseScope = baseScope;
  }

  @Override
  public boolean contains(VirtualFile file) {
    return myBaseScope.contains(file);
  }

  @Override
  public VirtualFile[] getRoots() {
    return myBaseScope.getRoots();
  }
}
