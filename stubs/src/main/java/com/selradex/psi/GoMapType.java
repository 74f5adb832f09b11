// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

public interface GoMapType extends GoType {
  default List<GoType> getTypeList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoType.class);
  }

  default GoType getKeyType() {
    List<GoType> types = getTypeList();
    return types.isEmpty() ? null : types.get(0);
  }

  default GoType getValueType() {
    List<GoType> types = getTypeList();
    return types.size() < 2 ? null : types.get(1);
  }
}
