// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoParameterDeclaration extends GoCompositeElement {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  default List<GoParamDefinition> getParamDefinitionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoParamDefinition.class);
  }
}
