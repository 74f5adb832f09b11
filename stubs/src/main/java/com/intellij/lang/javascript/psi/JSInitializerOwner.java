// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** An element that may carry an initializer. */
public interface JSInitializerOwner extends JSElement {
  /** The initializer after "=", or null. */
  JSExpression getInitializer();
}
