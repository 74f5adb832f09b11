// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiNamedElement {
  VirtualFile getVirtualFile();

  boolean isDirectory();

  default PsiFileSystemItem getParent() {
    return null;
  }
}
