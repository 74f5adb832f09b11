// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.actionscript.psi;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiElement;

/** ActionScript PSI helpers. */
public final class ActionScriptPsiImplUtil {
  private ActionScriptPsiImplUtil() {
  }

  /** The namespace reference among the attribute list's children, or null. */
  public static JSReferenceExpression getNamespaceElement(JSAttributeList attributeList) {
    for (PsiElement child : attributeList.getChildren()) {
      if (child instanceof JSReferenceExpression reference) return reference;
    }
    return null;
  }
}
