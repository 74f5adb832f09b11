// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoStructType extends GoType {
  /** The named and embedded fields of the struct. */
  default List<GoNamedElement> getFieldDefinitions() {
    List<GoNamedElement> result = new java.util.ArrayList<>();
    for (GoFieldDeclaration declaration : getFieldDeclarationList()) {
      result.addAll(declaration.getFieldDefinitionList());
      if (declaration.getAnonymousFieldDefinition() != null) result.add(declaration.getAnonymousFieldDefinition());
    }
    return result;
  }

  default List<GoFieldDeclaration> getFieldDeclarationList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoFieldDeclaration.class);
  }
}
