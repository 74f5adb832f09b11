// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;

public final class JSResolveUtil {
  private JSResolveUtil() {
  }

  /** The type of an expression: what a typed element says; the stand-in does not infer types. */
  public static JSType getExpressionJSType(JSExpression expression) {
    return expression instanceof JSTypeOwner owner ? owner.getJSType() : null;
  }
}
