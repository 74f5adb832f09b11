// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoTypeParameterDeclaration extends GoCompositeElement {
  default GoConstraintElem getConstraintElem() {
    return PsiTreeUtil.getChildOfType(this, GoConstraintElem.class);
  }

  default List<GoTypeParamDefinition> getTypeParamDefinitionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoTypeParamDefinition.class);
  }
}
