// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.patterns;

public class StandardPatterns {
  @SafeVarargs
  public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
    return (o, context) -> {
      for (ElementPattern<? extends E> pattern : patterns) {
        if (pattern.accepts(o, context)) return true;
      }
      return false;
    };
  }

  /** Objects of [aClass]. */
  public static <T> ElementPattern<T> instanceOf(Class<T> aClass) {
    return (o, context) -> aClass.isInstance(o);
  }
}
