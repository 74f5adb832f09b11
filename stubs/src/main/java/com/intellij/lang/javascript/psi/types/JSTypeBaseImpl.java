// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

/** Base of the types: two types are equivalent when they are of one class and that class finds them equal. */
public abstract class JSTypeBaseImpl implements JSType {
  private final JSTypeSource mySource;

  protected JSTypeBaseImpl(JSTypeSource source) {
    mySource = source;
  }

  @Override
  public JSTypeSource getSource() {
    return mySource;
  }

  @Override
  public boolean isEquivalentTo(JSType type, ProcessingContext context, boolean allowResolve) {
    return type == this || type != null && type.getClass() == getClass() && isEquivalentToWithSameClass(type, context, allowResolve);
  }

  protected abstract boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve);

  protected abstract int hashCodeImpl();

  @Override
  public final void buildTypeText(TypeTextFormat format, JSTypeTextBuilder builder) {
    buildTypeTextImpl(format, builder);
  }

  protected abstract void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder);

  @Override
  public boolean equals(Object o) {
    return o instanceof JSType type && isEquivalentTo(type, null, false);
  }

  @Override
  public int hashCode() {
    return hashCodeImpl();
  }

  @Override
  public String toString() {
    return getTypeText(TypeTextFormat.PRESENTABLE);
  }
}
