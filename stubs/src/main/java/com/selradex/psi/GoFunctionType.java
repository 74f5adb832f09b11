// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoFunctionType extends GoType {
  default GoSignature getSignature() {
    return PsiTreeUtil.getChildOfType(this, GoSignature.class);
  }
}
