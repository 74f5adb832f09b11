// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;

/** Class inheritance. */
public final class JSInheritanceUtil {
  private JSInheritanceUtil() {
  }

  /** Whether [parent] is among the classes [clazz] extends, by qualified name through its extends lists. */
  public static boolean isParentClass(JSClass clazz, JSClass parent) {
    String name = parent.getQualifiedName();
    JSReferenceList extendsList = clazz.getExtendsList();
    if (name == null || extendsList == null) return false;
    for (JSExpression expression : extendsList.getExpressions()) {
      if (name.equals(JSImportHandlingUtil.resolveTypeName(expression.getText(), clazz))) return true;
    }
    return false;
  }
}
