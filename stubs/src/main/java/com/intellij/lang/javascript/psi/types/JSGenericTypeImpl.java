// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.util.List;

/** A generic type applied to arguments, e.g. Promise<number>. */
public class JSGenericTypeImpl extends JSTypeBaseImpl {
  private final JSType type;
  private final List<JSType> arguments;

  public JSGenericTypeImpl(JSTypeSource source, JSType type, List<JSType> arguments) {
    super(source);
    this.type = type;
    this.arguments = List.copyOf(arguments);
  }

  public JSType getType() {
    return type;
  }

  public List<JSType> getArguments() {
    return arguments;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType other, ProcessingContext context, boolean allowResolve) {
    JSGenericTypeImpl generic = (JSGenericTypeImpl)other;
    if (!type.isEquivalentTo(generic.type, context, allowResolve) || arguments.size() != generic.arguments.size()) return false;
    for (int i = 0; i < arguments.size(); i++) {
      if (!arguments.get(i).isEquivalentTo(generic.arguments.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return type.hashCode() * 31 + arguments.hashCode();
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    type.buildTypeText(format, builder);
    builder.append("<");
    for (int i = 0; i < arguments.size(); i++) {
      if (i > 0) builder.append(", ");
      arguments.get(i).buildTypeText(format, builder);
    }
    builder.append(">");
  }
}
