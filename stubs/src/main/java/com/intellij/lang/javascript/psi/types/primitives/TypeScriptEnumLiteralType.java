// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

/** The type of one enum member with a known value, e.g. Color.Red = 1. */
public class TypeScriptEnumLiteralType extends JSTypeBaseImpl implements JSLiteralType {
  private final String myEnumQualifiedName;
  private final String myEnumFieldName;
  private final Object myLiteral;

  public TypeScriptEnumLiteralType(String enumQualifiedName, String enumFieldName, Object literal, JSTypeSource source) {
    super(source);
    myEnumQualifiedName = enumQualifiedName;
    myEnumFieldName = enumFieldName;
    myLiteral = literal;
  }

  public String getEnumQualifiedName() {
    return myEnumQualifiedName;
  }

  public String getEnumFieldName() {
    return myEnumFieldName;
  }

  public Object getLiteral() {
    return myLiteral;
  }

  /** The value as the source writes it: strings quoted. */
  public String getValueAsString() {
    return myLiteral instanceof String ? "\"" + myLiteral + "\"" : String.valueOf(myLiteral);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    TypeScriptEnumLiteralType other = (TypeScriptEnumLiteralType)type;
    return Objects.equals(other.myEnumQualifiedName, myEnumQualifiedName) && Objects.equals(other.myEnumFieldName, myEnumFieldName);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myEnumQualifiedName, myEnumFieldName);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myEnumQualifiedName + "." + myEnumFieldName);
  }
}
