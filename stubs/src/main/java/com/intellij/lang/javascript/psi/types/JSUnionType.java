// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;

import java.util.List;

/** One of several types. */
public class JSUnionType extends JSTypeBaseImpl {
  private final List<JSType> myTypes;

  public JSUnionType(JSTypeSource source, List<JSType> types) {
    super(source);
    myTypes = List.copyOf(types);
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    List<JSType> other = ((JSUnionType)type).myTypes;
    return other.size() == myTypes.size() && other.stream().allMatch(t -> myTypes.stream().anyMatch(m -> m.isEquivalentTo(t, context, allowResolve)));
  }

  @Override
  protected int hashCodeImpl() {
    return myTypes.size();
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    for (int i = 0; i < myTypes.size(); i++) {
      if (i > 0) builder.append(" | ");
      myTypes.get(i).buildTypeText(format, builder);
    }
  }
}
