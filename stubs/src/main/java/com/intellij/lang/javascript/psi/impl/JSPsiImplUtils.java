// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.psi.PsiElement;

/** JavaScript PSI helpers. */
public final class JSPsiImplUtils {
  private JSPsiImplUtils() {
  }

  /** The package statement among the file's children, or null. */
  public static JSPackageStatement findPackageStatement(JSFile file) {
    for (PsiElement child : file.getChildren()) {
      if (child instanceof JSPackageStatement statement) return statement;
    }
    return null;
  }

  /** The "=>" of an arrow function, or null. */
  public static ASTNode getFunctionArrowNode(JSFunction function) {
    for (PsiElement child = function.getFirstChild(); child != null; child = child.getNextSibling()) {
      if ("=>".equals(child.getText())) return child.getNode();
    }
    return null;
  }

  /** The expression body of an arrow function without braces, or null. */
  public static JSExpression tryGetArrowFunctionReturnExpression(JSFunction function) {
    if (!function.isArrowFunction() || function.getBlock() != null) return null;
    return function.getLastChild() instanceof JSExpression expression ? expression : null;
  }

  /** Whether the owner's modifiers include [modifier], read as a word of the attribute list's text. */
  public static boolean hasModifier(JSAttributeListOwner owner, JSAttributeList.ModifierType modifier) {
    JSAttributeList list = owner.getAttributeList();
    return list != null && java.util.Arrays.asList(list.getText().split("\\s+")).contains(modifier.name().toLowerCase(java.util.Locale.ROOT));
  }
}
