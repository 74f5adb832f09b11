// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;

public final class JSResolveUtil {
  private JSResolveUtil() {
  }

  /** The type of an expression: what a typed element says; the stand-in does not infer types. */
  public static JSType getExpressionJSType(JSExpression expression) {
    return expression instanceof JSTypeOwner owner ? owner.getJSType() : null;
  }

  /** A generic type written "Vector.<T>": the generic's name and its element type. */
  public static final class GenericSignature {
    public final String genericType;
    public final String elementType;

    public GenericSignature(String genericType, String elementType) {
      this.genericType = genericType;
      this.elementType = elementType;
    }
  }

  /** Splits "A.<B>" into A and B; null for a type that is not generic. */
  public static GenericSignature extractGenericSignature(String typeText) {
    int dot = typeText.indexOf(".<");
    if (dot < 0 || !typeText.endsWith(">")) return null;
    return new GenericSignature(typeText.substring(0, dot), typeText.substring(dot + 2, typeText.length() - 1));
  }

  /** The class named [name] among the classes of [context]'s file, or null. */
  public static com.intellij.psi.PsiElement findType(String name, com.intellij.psi.PsiElement context, boolean onlyClasses) {
    com.intellij.psi.PsiFile file = context.getContainingFile();
    if (file == null) return null;
    for (com.intellij.lang.javascript.psi.ecmal4.JSClass c : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(file, com.intellij.lang.javascript.psi.ecmal4.JSClass.class)) {
      if (name.equals(c.getName()) || name.equals(c.getQualifiedName())) return c;
    }
    return null;
  }

  /** The class [element] lies in, or null. */
  public static com.intellij.lang.javascript.psi.ecmal4.JSClass getClassOfContext(com.intellij.psi.PsiElement element) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
  }

  /** The first class of [file], or null. */
  public static com.intellij.lang.javascript.psi.ecmal4.JSClass findParentClass(com.intellij.psi.PsiFile file) {
    return com.intellij.psi.util.PsiTreeUtil.findChildOfType(file, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
  }

  /** Whether [element] is the name of the declaration it resolves to. */
  public static boolean isSelfReference(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiElement parent = element == null ? null : element.getParent();
    return parent instanceof com.intellij.psi.PsiNameIdentifierOwner owner && owner.getNameIdentifier() == element;
  }
}
