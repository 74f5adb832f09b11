// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

import com.intellij.psi.PsiElement;

/** Gives an action the elements it may change; the stand-in changes the file's own PSI. */
public interface ModPsiUpdater {
  default <E extends PsiElement> E getWritable(E element) {
    return element;
  }
}
