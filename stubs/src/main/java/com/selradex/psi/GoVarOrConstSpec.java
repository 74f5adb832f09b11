// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoVarOrConstSpec extends GoCompositeElement {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  /** The type as written. */
  default GoType getRawType() {
    return getType();
  }

  default List<GoExpression> getExpressionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoExpression.class);
  }
  /** The expressions right of the '='. */
  default List<GoExpression> getRightExpressionsList() {
    return getExpressionList();
  }
  default List<GoVarOrConstDefinition> getDefinitionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoVarOrConstDefinition.class);
  }
}
