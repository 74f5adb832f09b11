// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

public class JSNumberLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl {
  public JSNumberLiteralTypeImpl(Number literal, boolean allowWidening, String valueAsString, JSTypeSource source) {
    super(literal, allowWidening, valueAsString, source);
  }

  @Override
  public Number getLiteral() {
    return (Number)super.getLiteral();
  }
}
