// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

/** A var or const declaration: the keyword with one spec or a parenthesized group of specs. */
public interface GoVarOrConstDeclaration extends GoTopLevelDeclaration {
  default List<? extends GoVarOrConstSpec> getSpecList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoVarOrConstSpec.class);
  }
}
