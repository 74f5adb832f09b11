// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import java.util.HashMap;
import java.util.Map;

/** Values carried through a resolve: an immutable map of keys. */
public final class ResolveState {
  private static final ResolveState INITIAL = new ResolveState(Map.of());
  private final Map<Key<?>, Object> values;

  private ResolveState(Map<Key<?>, Object> values) {
    this.values = values;
  }

  public static ResolveState initial() {
    return INITIAL;
  }

  public <T> ResolveState put(Key<T> key, T value) {
    Map<Key<?>, Object> copy = new HashMap<>(values);
    copy.put(key, value);
    return new ResolveState(copy);
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Key<T> key) {
    return (T)values.get(key);
  }
}
