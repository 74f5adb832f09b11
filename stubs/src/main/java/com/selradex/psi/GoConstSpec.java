// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoConstSpec extends GoVarOrConstSpec {
  default java.util.List<GoConstDefinition> getConstDefinitionList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, GoConstDefinition.class);
  }
}
