// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What a named type resolves to: its declarations, and whether they are an enum or one of its members. */
public final class JSResolvedTypeInfo {
  private final List<PsiElement> myDeclarations;

  public JSResolvedTypeInfo(List<PsiElement> declarations) {
    myDeclarations = declarations;
  }

  public boolean isEnum() {
    return getDeclarationOfType(TypeScriptEnum.class) != null;
  }

  public boolean isEnumLiteral() {
    return getDeclarationOfType(TypeScriptEnumField.class) != null;
  }

  /** An enum whose members all have a known constant value. */
  public boolean isEnumWithLiteralValues() {
    TypeScriptEnum anEnum = getDeclarationOfType(TypeScriptEnum.class);
    if (anEnum == null) return false;
    for (JSField field : anEnum.getFields()) {
      if (!(field instanceof TypeScriptEnumField enumField) || enumField.getConstantValue().getValue() == null) return false;
    }
    return true;
  }

  /** The member's constant value; unknown for anything but an enum member. */
  public EnumConstantValue getEnumConstValue() {
    TypeScriptEnumField field = getDeclarationOfType(TypeScriptEnumField.class);
    return field != null ? field.getConstantValue() : EnumConstantValue.UNKNOWN;
  }

  public <T> T getDeclarationOfType(Class<T> type) {
    for (PsiElement declaration : myDeclarations) {
      if (type.isInstance(declaration)) return type.cast(declaration);
    }
    return null;
  }

  public <T> Collection<T> getDeclarationsOfType(Class<T> type) {
    List<T> result = new ArrayList<>();
    for (PsiElement declaration : myDeclarations) {
      if (type.isInstance(declaration)) result.add(type.cast(declaration));
    }
    return result;
  }
}
