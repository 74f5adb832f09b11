// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class ObjectUtils {
  public static <T> T tryCast(Object obj, Class<T> cls) {
    return cls.isInstance(obj) ? cls.cast(obj) : null;
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T, R> R doIfNotNull(T value, java.util.function.Function<? super T, ? extends R> function) {
    return value == null ? null : function.apply(value);
  }
}
