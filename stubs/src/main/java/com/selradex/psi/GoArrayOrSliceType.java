// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.util.PsiTreeUtil;

public interface GoArrayOrSliceType extends GoType {
  default GoType getType() {
    return PsiTreeUtil.getChildOfType(this, GoType.class);
  }
  /** An array is written with its length between the brackets; a slice with none. */
  default boolean isArray() {
    String text = getText().replaceAll("\\s", "");
    return text.startsWith("[") && !text.startsWith("[]");
  }

  /** The length of an array written as a decimal number; -1 when it is not one. */
  default long getLength() {
    String text = getText().replaceAll("\\s", "");
    int end = text.indexOf(']');
    if (!text.startsWith("[") || end < 0) return -1;
    try {
      return Long.parseLong(text.substring(1, end));
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }
}
