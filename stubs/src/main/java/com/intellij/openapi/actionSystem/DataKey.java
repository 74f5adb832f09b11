// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DataKey<T> {
  private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  @SuppressWarnings("unchecked")
  public static <T> DataKey<T> create(String name) {
    return (DataKey<T>)KEYS.computeIfAbsent(name, DataKey::new);
  }

  public String getName() {
    return name;
  }

  public boolean is(String dataId) {
    return name.equals(dataId);
  }

  public T getData(DataContext context) {
    return context.getData(this);
  }
}
