// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public final class GlobalSearchScopes {
  private GlobalSearchScopes() {
  }

  /** The files in [directories], and with [withSubdirectories] in the folders below them. */
  public static GlobalSearchScope directoriesScope(Project project, boolean withSubdirectories, VirtualFile... directories) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        for (VirtualFile directory : directories) {
          if (withSubdirectories ? VfsUtilCore.isAncestor(directory, file, true) : directory.equals(file.getParent())) return true;
        }
        return false;
      }

      @Override
      public VirtualFile[] getRoots() {
        return directories.clone();
      }
    };
  }
}
