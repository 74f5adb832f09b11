// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** A primitive literal type: equal to another of its class with an equal value. */
public abstract class JSPrimitiveLiteralTypeImpl extends JSTypeBaseImpl implements JSPrimitiveLiteralType {
  private final Object myLiteral;
  private final boolean myAllowWidening;
  private final String myValueAsString;

  protected JSPrimitiveLiteralTypeImpl(Object literal, boolean allowWidening, String valueAsString, JSTypeSource source) {
    super(source);
    myLiteral = literal;
    myAllowWidening = allowWidening;
    myValueAsString = valueAsString;
  }

  @Override
  public Object getLiteral() {
    return myLiteral;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public String getValueAsString() {
    return myValueAsString;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return Objects.equals(((JSPrimitiveLiteralTypeImpl)type).myLiteral, myLiteral);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hashCode(myLiteral);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myValueAsString != null ? myValueAsString : myLiteral instanceof String ? "\"" + myLiteral + "\"" : String.valueOf(myLiteral));
  }
}
