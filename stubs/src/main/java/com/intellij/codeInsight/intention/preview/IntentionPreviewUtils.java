// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention.preview;

import com.intellij.psi.PsiElement;

public final class IntentionPreviewUtils {
  /** Whether [element] belongs to a preview copy; the stand-in host makes no previews. */
  public static boolean isPreviewElement(PsiElement element) {
    return false;
  }
}
