// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoSignature extends GoCompositeElement, GoTypeParametersOwner {
  @Override
  default GoTypeParameters getTypeParameters() {
    return PsiTreeUtil.getChildOfType(this, GoTypeParameters.class);
  }

  default GoParameters getParameters() {
    return PsiTreeUtil.getChildOfType(this, GoParameters.class);
  }

  default GoResult getResult() {
    return PsiTreeUtil.getChildOfType(this, GoResult.class);
  }

  /** The single result type; null for none or several. */
  default GoType getResultType() {
    GoResult result = getResult();
    return result == null ? null : result.getType();
  }
}
