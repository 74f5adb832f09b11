// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

public class JSBigIntLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl {
  public JSBigIntLiteralTypeImpl(java.math.BigInteger literal, boolean allowWidening, String valueAsString, JSTypeSource source) {
    super(literal, allowWidening, valueAsString, source);
  }

  @Override
  public java.math.BigInteger getLiteral() {
    return (java.math.BigInteger)super.getLiteral();
  }
}
