// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

public interface GoReferenceExpression extends GoExpression, GoResolvable, GoQualifierOwner {
  /** The element this reference names; null when it names none. */
  default PsiElement resolve() {
    com.intellij.psi.PsiReference reference = getReference();
    return reference == null ? null : reference.resolve();
  }

  /** The qualifier before the dot (x in x.f); null for an unqualified reference. */
  default GoExpression getResolvableQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  /** The qualifier before the dot (x in x.f); null for an unqualified reference. */
  default GoExpression getQualifier() {
    return getResolvableQualifier();
  }

  default PsiElement getIdentifier() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == com.selradex.GoTypes.IDENTIFIER) return c;
    }
    return null;
  }

  @Override
  default GoExpression getExpressionQualifier() {
    return getQualifier();
  }

  /** The qualifier as written, a type too (T in T.M); null for an unqualified reference. */
  default PsiElement getRawQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoCompositeElement.class);
  }
}
