// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoIndexOrSliceExpr extends GoExpression {
  /** The index or the slice bounds: low (or the index), high, max; absent ones are null. */
  default com.intellij.openapi.util.Trinity<GoExpression, GoExpression, GoExpression> getIndices() {
    java.util.List<GoExpression> parts = new java.util.ArrayList<>();
    boolean afterBracket = false;
    GoExpression current = null;
    for (com.intellij.psi.PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      String text = c.getText().trim();
      if (text.equals("[")) afterBracket = true;
      else if (afterBracket && (text.equals(":") || text.equals("]"))) {
        parts.add(current);
        current = null;
      }
      else if (afterBracket && c instanceof GoExpression e) current = e;
    }
    while (parts.size() < 3) parts.add(null);
    return new com.intellij.openapi.util.Trinity<>(parts.get(0), parts.get(1), parts.get(2));
  }

  /** The indexed expression: a in a[i]. */
  default GoExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoExpression.class);
  }
}
