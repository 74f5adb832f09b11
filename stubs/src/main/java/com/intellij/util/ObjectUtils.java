// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class ObjectUtils {
  public static <T> T tryCast(Object obj, Class<T> cls) {
    return cls.isInstance(obj) ? cls.cast(obj) : null;
  }

  public static <T> T chooseNotNull(T first, T second) {
    return first != null ? first : second;
  }

  public static <T> T notNull(T value, com.intellij.openapi.util.NotNullFactory<? extends T> defaultValue) {
    return value != null ? value : defaultValue.create();
  }

  public static <T> T notNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T, R> R doIfNotNull(T value, java.util.function.Function<? super T, ? extends R> function) {
    return value == null ? null : function.apply(value);
  }

  /** The first of [values] that is not null, or null. */
  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) if (value != null) return value;
    return null;
  }

  /** The first of [values] that is not null, or null. */
  public static <T> T coalesce(Iterable<? extends T> values) {
    for (T value : values) if (value != null) return value;
    return null;
  }
}
