// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.util;

public final class JSUtils {
  /** An identifier, or a #private name. */
  public static boolean isIdentifierNameOrPrivateIdentifier(String name) {
    if (name == null || name.isEmpty()) return false;
    String id = name.startsWith("#") ? name.substring(1) : name;
    if (id.isEmpty() || !Character.isJavaIdentifierStart(id.charAt(0))) return false;
    return id.chars().skip(1).allMatch(Character::isJavaIdentifierPart);
  }

  /** The class that declares [member], or null. */
  public static com.intellij.lang.javascript.psi.ecmal4.JSClass getMemberContainingClass(com.intellij.psi.PsiElement member) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(member, com.intellij.lang.javascript.psi.ecmal4.JSClass.class);
  }

  /** Whether the reference names a #private member. */
  public static boolean isPrivateNameReference(com.intellij.lang.javascript.psi.JSReferenceExpression reference) {
    String name = reference.getReferenceName();
    return name != null && name.startsWith("#");
  }
}
