// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class ReflectionUtil {
  private ReflectionUtil() {
  }

  /** The class of the method that called the method calling this one. */
  public static Class<?> getGrandCallerClass() {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(frames -> frames.skip(2).findFirst().map(StackWalker.StackFrame::getDeclaringClass).orElse(null));
  }
}
