// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** const ( … ) or const X = … */
public interface GoConstDeclaration extends GoVarOrConstDeclaration {
  default List<GoConstSpec> getConstSpecList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoConstSpec.class);
  }
}
