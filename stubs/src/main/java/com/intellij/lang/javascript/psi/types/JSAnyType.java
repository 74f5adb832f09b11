// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

/** The "any" type. */
public final class JSAnyType extends JSTypeBaseImpl {
  private JSAnyType(JSTypeSource source) {
    super(source);
  }

  /**
   * Ignores context and builds a fresh instance over the empty source on each call, where the
   * IntelliJ type engine derives the source from context.
   */
  public static JSType get(PsiElement context) {
    return new JSAnyType(JSTypeSource.EMPTY);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return 1;
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append("any");
  }
}
