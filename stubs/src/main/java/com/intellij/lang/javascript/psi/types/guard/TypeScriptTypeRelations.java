// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;

public final class TypeScriptTypeRelations {
  private TypeScriptTypeRelations() {
  }

  /** The expression's type with aliases expanded; the stand-in's types have none, so its type. */
  public static JSType expandAndOptimizeExpressionTypeRecursive(JSExpression expression) {
    return expression == null ? null : JSResolveUtil.getExpressionJSType(expression);
  }
}
