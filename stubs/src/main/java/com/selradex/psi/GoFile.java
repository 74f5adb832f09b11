// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public interface GoFile extends PsiFile {
  default GoPackageClause getPackage() {
    return PsiTreeUtil.getChildOfType(this, GoPackageClause.class);
  }

  default String getPackageName() {
    GoPackageClause clause = getPackage();
    return clause == null ? null : clause.getName();
  }

  /** The "// +build" comments above the package clause. */
  default List<PsiComment> getBuildFlagElements() {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement c = getFirstChild(); c != null && !(c instanceof GoPackageClause); c = c.getNextSibling()) {
      if (c instanceof PsiComment comment && comment.getText().matches("//\\s*\\+build(\\s.*)?")) result.add(comment);
    }
    return result;
  }

  default List<GoFunctionDeclaration> getFunctions() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, GoFunctionDeclaration.class);
  }

  /** The top-level functions named [name]. */
  default List<GoFunctionDeclaration> getFunctions(String name) {
    List<GoFunctionDeclaration> result = new ArrayList<>();
    for (GoFunctionDeclaration f : getFunctions()) if (name.equals(f.getName())) result.add(f);
    return result;
  }

  /** The package-level variables named [name]. */
  default List<GoVarDefinition> getVars(String name) {
    List<GoVarDefinition> result = new ArrayList<>();
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof GoFunctionOrMethodDeclaration) continue;
      for (GoVarDefinition v : PsiTreeUtil.findChildrenOfType(c, GoVarDefinition.class)) {
        if (name.equals(v.getName())) result.add(v);
      }
    }
    return result;
  }

  /** The import path of the file's package; null when it is not known. */
  String getImportPath(boolean withVendoring);

  /** Whether the file belongs to the Go SDK's sources. */
  boolean isInSdk();
}
