// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoCompositeLit extends GoExpression {
  /** A composite literal is of the type written before its value. */
  @Override
  default GoType getGoType(com.intellij.psi.ResolveState context) {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }

  /** The reference naming the literal's type: written directly or as its type. */
  default GoTypeReferenceExpression getTypeReferenceExpression() {
    GoTypeReferenceExpression direct = PsiTreeUtil.getChildOfType(this, GoTypeReferenceExpression.class);
    if (direct != null) return direct;
    GoType type = PsiTreeUtil.getChildOfType(this, GoType.class);
    return type == null ? null : type.getTypeReferenceExpression();
  }

  default GoLiteralValue getLiteralValue() {
    return PsiTreeUtil.getChildOfType(this, GoLiteralValue.class);
  }
}
