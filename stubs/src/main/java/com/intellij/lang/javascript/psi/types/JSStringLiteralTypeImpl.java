// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

public class JSStringLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl {
  public JSStringLiteralTypeImpl(String literal, boolean allowWidening, String valueAsString, JSTypeSource source) {
    super(literal, allowWidening, valueAsString, source);
  }

  @Override
  public String getLiteral() {
    return (String)super.getLiteral();
  }
}
