// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoKey extends GoCompositeElement {
  /** The constant value of the key: a string literal's text or a number; null for other keys. */
  default com.selradex.util.Value<?> getValue() {
    GoExpression expression = PsiTreeUtil.getChildOfType(this, GoExpression.class);
    if (expression instanceof GoStringLiteral literal) return new com.selradex.util.Value<>(literal.getDecodedText());
    String text = getText().trim();
    if (text.matches("-?\\d+")) return new com.selradex.util.Value<>(new java.math.BigInteger(text));
    return null;
  }

  default GoExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }

  default GoFieldName getFieldName() {
    return PsiTreeUtil.getChildOfType(this, GoFieldName.class);
  }
}
