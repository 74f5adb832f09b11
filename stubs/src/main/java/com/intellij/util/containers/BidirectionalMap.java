// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.*;

/** A map that also finds the keys of a value. */
public class BidirectionalMap<K, V> {
  private final Map<K, V> map = new HashMap<>();
  private final Map<V, List<K>> keysByValue = new HashMap<>();

  public V put(K key, V value) {
    V old = remove(key);
    map.put(key, value);
    keysByValue.computeIfAbsent(value, v -> new ArrayList<>()).add(key);
    return old;
  }

  public V get(K key) {
    return map.get(key);
  }

  public V remove(K key) {
    if (!map.containsKey(key)) return null;
    V value = map.remove(key);
    List<K> keys = keysByValue.get(value);
    keys.remove(key);
    if (keys.isEmpty()) keysByValue.remove(value);
    return value;
  }

  public boolean containsKey(K key) {
    return map.containsKey(key);
  }

  public boolean containsValue(V value) {
    return keysByValue.containsKey(value);
  }

  /** The keys mapped to the value, or null when none is. */
  public List<K> getKeysByValue(V value) {
    return keysByValue.get(value);
  }
}
