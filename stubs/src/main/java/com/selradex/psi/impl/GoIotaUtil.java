// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.psi.GoConstDeclaration;
import com.selradex.psi.GoReferenceExpression;

public final class GoIotaUtil {
  private GoIotaUtil() {
  }

  /** Whether a value of the declaration names iota (unqualified). */
  public static boolean containsIota(GoConstDeclaration declaration) {
    for (GoReferenceExpression reference : PsiTreeUtil.findChildrenOfType(declaration, GoReferenceExpression.class)) {
      if (reference.getQualifier() == null && reference.getIdentifier() != null && reference.getIdentifier().getText().equals("iota")) return true;
    }
    return false;
  }
}
