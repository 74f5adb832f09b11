// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoVarSpec extends GoVarOrConstSpec {

  default java.util.List<GoVarDefinition> getVarDefinitionList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, GoVarDefinition.class);
  }
}
