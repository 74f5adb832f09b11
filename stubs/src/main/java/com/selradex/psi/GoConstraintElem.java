// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoConstraintElem extends GoCompositeElement {
  default List<GoConstraintTerm> getConstraintTermList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoConstraintTerm.class);
  }
}
