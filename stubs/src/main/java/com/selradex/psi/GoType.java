// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface GoType extends GoCompositeElement {
  /** The type as source text, e.g. "*pkg.T". */
  default String getPresentationText() {
    return getText();
  }

  /** The reference this type is written as (T, pkg.T); null for type literals. */
  default GoTypeReferenceExpression getTypeReferenceExpression() {
    return PsiTreeUtil.getChildOfType(this, GoTypeReferenceExpression.class);
  }

  /** The type literal a named type is declared from, following declarations; this type when it names none. */
  default GoType getUnderlyingType(PsiElement context) {
    GoType type = this;
    for (int depth = 0; depth < 100; depth++) {
      GoTypeReferenceExpression reference = type.getTypeReferenceExpression();
      PsiElement resolved = reference == null ? null : reference.resolve();
      if (!(resolved instanceof GoTypeSpec spec)) return type;
      GoType next = spec.getSpecType().getType();
      if (next == null) return type;
      type = next;
    }
    return type;
  }

  /** The type arguments written after a generic type's name: List[int]; null without. */
  default GoTypeArguments getTypeArguments() {
    return PsiTreeUtil.getChildOfType(this, GoTypeArguments.class);
  }

  /** The declaration a named type names; null for type literals and builtin types. */
  default PsiElement resolve(com.intellij.psi.ResolveState state) {
    GoTypeReferenceExpression reference = getTypeReferenceExpression();
    return reference == null ? null : reference.resolve();
  }

  /** [getUnderlyingType] seen from the context element of [state]. */
  default GoType getUnderlyingType(com.intellij.psi.ResolveState state) {
    return getUnderlyingType(com.selradex.psi.impl.GoPsiImplUtil.getContextElement(state));
  }

  /** The declaration a named type names, seen from [context]; null for type literals and builtin types. */
  default PsiElement resolve(PsiElement context) {
    GoTypeReferenceExpression reference = getTypeReferenceExpression();
    return reference == null ? null : reference.resolve();
  }
}
