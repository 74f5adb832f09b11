// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoChannelType extends GoType {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
}
