// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

public interface JSSwitchStatement extends JSElement {
  JSExpression getSwitchExpression();

  JSCaseClause[] getCaseClauses();
}
