// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoMethodDeclaration extends GoFunctionOrMethodDeclaration {
  default GoReceiver getReceiver() {
    return PsiTreeUtil.getChildOfType(this, GoReceiver.class);
  }
}
