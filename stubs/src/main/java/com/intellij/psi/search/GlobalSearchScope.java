// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** A set of files to search in. */
public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(VirtualFile file);

  /** The folders this scope's files lie under, for walking it; none unless the scope says. */
  public VirtualFile[] getRoots() {
    return VirtualFile.EMPTY_ARRAY;
  }

  /** Whether the content of [aModule] is searched; scopes that leave modules out say so. */
  public boolean isSearchInModuleContent(com.intellij.openapi.module.Module aModule) {
    return true;
  }

  /** Whether libraries are searched; the stand-in has none. */
  public boolean isSearchInLibraries() {
    return false;
  }

  /** Every file. */
  /** Files in this scope or in [scope]. */
  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) || scope.contains(file);
      }
    };
  }

  public static GlobalSearchScope allScope(com.intellij.openapi.project.Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
        return true;
      }

      /** Walking every file means walking the project's content (the stand-in has no libraries). */
      @Override
      public VirtualFile[] getRoots() {
        return com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getContentRoots();
      }
    };
  }

  /** The files under the project's content roots. */
  /** Exactly the given files. */
  public static GlobalSearchScope filesScope(com.intellij.openapi.project.Project project, java.util.Collection<? extends VirtualFile> files) {
    java.util.Set<VirtualFile> set = new java.util.HashSet<>(files);
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return set.contains(file);
      }

      @Override
      public VirtualFile[] getRoots() {
        return set.toArray(VirtualFile.EMPTY_ARRAY);
      }
    };
  }

  public static GlobalSearchScope projectScope(com.intellij.openapi.project.Project project) {
    return new GlobalSearchScope() {
      @Override
      public VirtualFile[] getRoots() {
        return com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getContentRoots();
      }

      @Override
      public boolean contains(VirtualFile file) {
        for (VirtualFile root : com.intellij.openapi.roots.ProjectRootManager.getInstance(project).getContentRoots()) {
          if (com.intellij.openapi.vfs.VfsUtil.getRelativePath(file, root) != null) return true;
        }
        return false;
      }
    };
  }

  /** The scope of [file] alone. */
  public static GlobalSearchScope fileScope(com.intellij.psi.PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile f) {
        return f != null && f.equals(virtualFile);
      }
    };
  }

  /** The places in both scopes: the elements of a local scope whose files lie in this scope. */
  public SearchScope intersectWith(SearchScope scope) {
    if (scope instanceof LocalSearchScope local) {
      return new LocalSearchScope(java.util.Arrays.stream(local.getScope())
                                    .filter(e -> e.getContainingFile() != null && contains(e.getContainingFile().getVirtualFile()))
                                    .toArray(com.intellij.psi.PsiElement[]::new));
    }
    GlobalSearchScope global = (GlobalSearchScope)scope;
    GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) && global.contains(file);
      }
    };
  }
}
