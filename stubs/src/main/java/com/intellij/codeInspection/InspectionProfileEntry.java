// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/** An inspection of a profile. */
public abstract class InspectionProfileEntry {
  /** Whether problems at [element] are suppressed; the stand-in host knows no suppression comments. */
  public boolean isSuppressedFor(PsiElement element) {
    return false;
  }
}
