// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  /** The file [element] lives in (a file's original file for a copy); null for none. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    VirtualFile vf = file.getVirtualFile();
    return vf != null ? vf : file.getOriginalFile().getVirtualFile();
  }

  /** The element's type, or null. */
  public static com.intellij.psi.tree.IElementType getElementType(PsiElement element) {
    com.intellij.lang.ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }
}
