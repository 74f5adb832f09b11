// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/** Says whether an inspection is switched off at an element (by a comment), and how to switch it off. */
public interface InspectionSuppressor {
  boolean isSuppressedFor(PsiElement element, String toolId);

  SuppressQuickFix[] getSuppressActions(PsiElement element, String toolId);
}
