// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoResult extends GoCompositeElement {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  default GoParameters getParameters() {
    return PsiTreeUtil.getChildOfType(this, GoParameters.class);
  }
}
