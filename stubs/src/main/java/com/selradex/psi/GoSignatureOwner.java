// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoSignatureOwner extends GoCompositeElement {
  default GoSignature getSignature() {
    return PsiTreeUtil.getChildOfType(this, GoSignature.class);
  }

  /** The single result type; null without a signature or for none or several results. */
  default GoType getResultType() {
    GoSignature signature = getSignature();
    return signature == null ? null : signature.getResultType();
  }
}
