// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** A key whose value is [defaultValue] until set. */
public class KeyWithDefaultValue<T> extends Key<T> {
  private final T defaultValue;

  private KeyWithDefaultValue(String name, T defaultValue) {
    super(name);
    this.defaultValue = defaultValue;
  }

  public static <T> KeyWithDefaultValue<T> create(String name, T defaultValue) {
    return new KeyWithDefaultValue<>(name, defaultValue);
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  @Override
  public T get(UserDataHolder holder) {
    T value = super.get(holder);
    return value != null ? value : defaultValue;
  }
}
