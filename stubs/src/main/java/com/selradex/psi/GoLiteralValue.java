// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoLiteralValue extends GoCompositeElement {
  default List<GoElement> getElementList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoElement.class);
  }
}
