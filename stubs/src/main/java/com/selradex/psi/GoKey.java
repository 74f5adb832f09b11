// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoKey extends GoCompositeElement {
  default GoFieldName getFieldName() {
    return PsiTreeUtil.getChildOfType(this, GoFieldName.class);
  }
}
