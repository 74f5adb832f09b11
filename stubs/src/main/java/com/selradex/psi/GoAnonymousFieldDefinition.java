// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface GoAnonymousFieldDefinition extends GoNamedElement {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  /** The embedded type. */
  @Override
  default GoType getGoType(com.intellij.psi.ResolveState context) {
    return getType();
  }

  /** The name of the embedded type. */
  @Override
  default String getName() {
    GoType type = getType();
    GoTypeReferenceExpression reference = type == null ? null : PsiTreeUtil.findChildOfType(this, GoTypeReferenceExpression.class);
    if (reference == null) return null;
    PsiElement identifier = reference.getIdentifier();
    return identifier == null ? null : identifier.getText();
  }
}
