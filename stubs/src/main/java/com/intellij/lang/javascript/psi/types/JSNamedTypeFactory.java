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

  /** The "undefined" type. */
  public static JSType createUndefinedType(JSTypeSource source) {
    return new JSTypeBaseImpl(source) {
      @Override
      protected boolean isEquivalentToWithSameClass(JSType type, com.intellij.util.ProcessingContext context, boolean allowResolve) {
        return true;
      }

      @Override
      protected int hashCodeImpl() {
        return 3;
      }

      @Override
      protected void buildTypeTextImpl(TypeTextFormat format, com.intellij.lang.javascript.psi.JSTypeTextBuilder builder) {
        builder.append("undefined");
      }
    };
  }
}
