// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;

public final class JSNamedTypeFactory {
  private JSNamedTypeFactory() {
  }

  /** The literal type of an enum member with a known value, else the type naming the member. */
  public static JSType createEnumLiteralType(String enumQualifiedName, JSFieldVariable field, JSTypeSource source) {
    if (field instanceof TypeScriptEnumField enumField && enumField.getConstantValue().getValue() != null) {
      return new TypeScriptEnumLiteralType(enumQualifiedName, field.getName(), enumField.getConstantValue().getValue(), source);
    }
    return new JSTypeImpl(source, field);
  }
}
