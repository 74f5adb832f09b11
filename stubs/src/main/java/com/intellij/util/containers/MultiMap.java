// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.*;

/** A map from a key to a collection of values, in insertion order. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> map = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Collection<V> get(K key) {
    Collection<V> values = map.get(key);
    return values == null ? List.of() : values;
  }

  public boolean containsKey(K key) {
    return map.containsKey(key);
  }

  public Set<K> keySet() {
    return map.keySet();
  }

  public Collection<V> values() {
    List<V> all = new ArrayList<>();
    map.values().forEach(all::addAll);
    return all;
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }
}
