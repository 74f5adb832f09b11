// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

/**
 * File PSI; getViewProvider makes a new provider per call, unlike the platform.
 */
public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  FileType getFileType();

  default FileViewProvider getViewProvider() {
    return new FileViewProvider(this);
  }

  default PsiDirectory getContainingDirectory() {
    return getVirtualFile() == null || getVirtualFile().getParent() == null
           ? null : getManager().findDirectory(getVirtualFile().getParent());
  }

  default PsiDirectory getParent() {
    return getContainingDirectory();
  }

  default PsiFile getOriginalFile() {
    return this;
  }

  default long getModificationStamp() {
    return getVirtualFile() == null ? 0 : getVirtualFile().getModificationStamp();
  }

  @Override
  default boolean isDirectory() {
    return false;
  }
}
