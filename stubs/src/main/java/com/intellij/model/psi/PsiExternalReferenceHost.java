// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

/** Marks an element that other elements' references may point into. */
public interface PsiExternalReferenceHost extends PsiElement {
}
