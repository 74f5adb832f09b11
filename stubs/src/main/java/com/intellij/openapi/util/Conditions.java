// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() {
  }

  /** Holds for an object of any of [classes]. */
  public static <T> Condition<T> instanceOf(Class<?>... classes) {
    return t -> {
      for (Class<?> c : classes) if (c.isInstance(t)) return true;
      return false;
    };
  }
}
