// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

public class JSBooleanLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl {
  public JSBooleanLiteralTypeImpl(Boolean literal, boolean allowWidening, String valueAsString, JSTypeSource source) {
    super(literal, allowWidening, valueAsString, source);
  }

  @Override
  public Boolean getLiteral() {
    return (Boolean)super.getLiteral();
  }
}
