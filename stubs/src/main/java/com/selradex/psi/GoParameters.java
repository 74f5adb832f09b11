// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoParameters extends GoCompositeElement {
  default List<GoParameterDeclaration> getParameterDeclarationList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoParameterDeclaration.class);
  }
  /** The names of all parameters. */
  default List<GoParamDefinition> getDefinitionList() {
    List<GoParamDefinition> result = new java.util.ArrayList<>();
    for (GoParameterDeclaration declaration : getParameterDeclarationList()) result.addAll(declaration.getParamDefinitionList());
    return result;
  }

  /** The type of the parameter at [index], counting each name of a declaration (a, b int); null past the end. */
  default GoType getTypeByIndex(int index) {
    int i = 0;
    for (GoParameterDeclaration declaration : getParameterDeclarationList()) {
      i += Math.max(1, declaration.getParamDefinitionList().size());
      if (index < i) return declaration.getType();
    }
    return null;
  }
}
