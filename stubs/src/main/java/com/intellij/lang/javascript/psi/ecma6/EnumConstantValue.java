// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

/** The constant value of an enum member: a string, a number, or neither when it can't be computed. */
public final class EnumConstantValue {
  public static final EnumConstantValue UNKNOWN = new EnumConstantValue(null, null);

  private final String myStringValue;
  private final Double myNumericValue;

  private EnumConstantValue(String stringValue, Double numericValue) {
    myStringValue = stringValue;
    myNumericValue = numericValue;
  }

  public static EnumConstantValue ofString(String value) {
    return new EnumConstantValue(value, null);
  }

  public static EnumConstantValue ofNumber(double value) {
    return new EnumConstantValue(null, value);
  }

  public String getStringValue() {
    return myStringValue;
  }

  public Double getNumericValue() {
    return myNumericValue;
  }

  /** The value itself, or null when unknown. */
  public Object getValue() {
    return myStringValue != null ? myStringValue : myNumericValue;
  }
}
