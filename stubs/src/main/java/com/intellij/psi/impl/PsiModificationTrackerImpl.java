// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.components.Service;
import com.intellij.psi.util.PsiModificationTracker;

/** The project's PSI modification tracker: each reported tree change raises the count. */
@Service(Service.Level.PROJECT)
public final class PsiModificationTrackerImpl extends PsiModificationTracker {
  public void treeChanged(PsiTreeChangeEventImpl event) {
    incModificationCount();
  }
}
