// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoTypeSpec extends GoNamedElement {
  default GoSpecType getSpecType() {
    return PsiTreeUtil.getChildOfType(this, GoSpecType.class);
  }
}
