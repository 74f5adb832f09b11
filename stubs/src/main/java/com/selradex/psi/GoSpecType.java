// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoSpecType extends GoType, GoTypeParametersOwner {
  @Override
  default GoTypeParameters getTypeParameters() {
    return PsiTreeUtil.getChildOfType(this, GoTypeParameters.class);
  }

  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  default GoTypeSpec getTypeSpec() {
    return getParent() instanceof GoTypeSpec spec ? spec : null;
  }
}
