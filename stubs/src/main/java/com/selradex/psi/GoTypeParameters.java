// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoTypeParameters extends GoCompositeElement {
  default List<GoTypeParameterDeclaration> getTypeParameterDeclarationList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeParameterDeclaration.class);
  }
}
