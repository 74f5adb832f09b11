// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

/**
 * Finds the declaration's type, embedded field, names and tag among its direct children.
 */
public interface GoFieldDeclaration extends GoCompositeElement {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  default GoAnonymousFieldDefinition getAnonymousFieldDefinition() {
    return PsiTreeUtil.getChildOfType(this, GoAnonymousFieldDefinition.class);
  }
  default List<GoFieldDefinition> getFieldDefinitionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoFieldDefinition.class);
  }
  default GoTag getTag() {
    return PsiTreeUtil.getChildOfType(this, GoTag.class);
  }
}
