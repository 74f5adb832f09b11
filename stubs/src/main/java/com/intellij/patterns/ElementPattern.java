// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o, ProcessingContext context);

  default boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  /** The condition the pattern starts from; a pattern that names no class starts from Object. */
  @SuppressWarnings("unchecked")
  default ElementPatternCondition<T> getCondition() {
    return new ElementPatternCondition<>(new InitialPatternCondition<T>((Class<T>) Object.class) {});
  }
}
