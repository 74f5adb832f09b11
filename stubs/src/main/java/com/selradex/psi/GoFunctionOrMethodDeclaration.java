// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoFunctionOrMethodDeclaration extends GoNamedSignatureOwner, GoTopLevelDeclaration {
  default GoBlock getBlock() {
    return PsiTreeUtil.getChildOfType(this, GoBlock.class);
  }
}
