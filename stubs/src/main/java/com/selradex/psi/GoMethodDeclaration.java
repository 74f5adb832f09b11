// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoMethodDeclaration extends GoFunctionOrMethodDeclaration {
  default GoReceiver getReceiver() {
    return PsiTreeUtil.getChildOfType(this, GoReceiver.class);
  }

  /** The type spec of the receiver's type (pointer stripped), looked up in the method's file; null when not there. */
  default GoTypeSpec resolveTypeSpec() {
    GoReceiver receiver = getReceiver();
    GoTypeReferenceExpression reference = receiver == null ? null : PsiTreeUtil.findChildOfType(receiver, GoTypeReferenceExpression.class);
    com.intellij.psi.PsiFile file = getContainingFile();
    if (reference == null || file == null) return null;
    for (GoTypeSpec spec : PsiTreeUtil.findChildrenOfType(file, GoTypeSpec.class)) {
      if (reference.getText().equals(spec.getName())) return spec;
    }
    return null;
  }

  default GoType getReceiverType() {
    GoReceiver receiver = getReceiver();
    return receiver == null ? null : receiver.getType();
  }
}
