// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

/** A JavaScript/TypeScript type. */
public interface JSType {
  /** How a type is written: SIMPLE for a short debug name, PRESENTABLE for users, CODE for source text. */
  enum TypeTextFormat { SIMPLE, PRESENTABLE, CODE }

  JSTypeSource getSource();

  boolean isEquivalentTo(JSType type, ProcessingContext context, boolean allowResolve);

  void buildTypeText(TypeTextFormat format, JSTypeTextBuilder builder);

  default String getTypeText(TypeTextFormat format) {
    JSTypeTextBuilder builder = new JSTypeTextBuilder();
    buildTypeText(format, builder);
    return builder.toString();
  }

  /** The element the type was written at or inferred from, or null. */
  default com.intellij.psi.PsiElement getSourceElement() {
    return getSource() == null ? null : getSource().getSourceElement();
  }
}
