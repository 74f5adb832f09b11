// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiNavigateUtil {
  private PsiNavigateUtil() {
  }

  /** Opens the element's file at the element. */
  public static void navigate(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return;
    new OpenFileDescriptor(element.getProject(), file.getVirtualFile(), element.getTextOffset()).navigate(true);
  }
}
