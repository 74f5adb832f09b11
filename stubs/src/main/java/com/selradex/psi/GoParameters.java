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
}
