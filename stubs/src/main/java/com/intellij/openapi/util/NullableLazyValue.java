// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on first request, which may be null; computed once. */
public final class NullableLazyValue<T> {
  private final Supplier<? extends T> supplier;
  private boolean computed;
  private T value;

  private NullableLazyValue(Supplier<? extends T> supplier) {
    this.supplier = supplier;
  }

  public static <T> NullableLazyValue<T> lazyNullable(Supplier<? extends T> supplier) {
    return new NullableLazyValue<>(supplier);
  }

  public synchronized T getValue() {
    if (!computed) {
      value = supplier.get();
      computed = true;
    }
    return value;
  }
}
