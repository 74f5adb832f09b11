// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoTypeDeclaration extends GoCompositeElement {
  default List<GoTypeSpec> getTypeSpecList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeSpec.class);
  }
}
