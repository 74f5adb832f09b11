// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/**
 * Directory PSI; findFile scans getFiles for an exact name match.
 */
public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  default PsiDirectory getParentDirectory() {
    return getVirtualFile().getParent() == null ? null : getManager().findDirectory(getVirtualFile().getParent());
  }

  PsiFile[] getFiles();

  PsiDirectory[] getSubdirectories();

  default PsiFile findFile(String name) {
    for (PsiFile file : getFiles()) {
      if (file.getName().equals(name)) return file;
    }
    return null;
  }

  @Override
  default boolean isDirectory() {
    return true;
  }
}
