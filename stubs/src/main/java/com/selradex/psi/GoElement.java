// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoElement extends GoCompositeElement {
  default GoKey getKey() {
    return PsiTreeUtil.getChildOfType(this, GoKey.class);
  }
  default GoValue getValue() {
    return PsiTreeUtil.getChildOfType(this, GoValue.class);
  }
}
