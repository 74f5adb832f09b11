// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.*;

/** A map from a key to a collection of values, in insertion order. */
public class MultiMap<K, V> {
  private final Map<K, Collection<V>> map;
  private final java.util.function.Supplier<Collection<V>> collectionFactory;

  public MultiMap() {
    this(new LinkedHashMap<>(), ArrayList::new);
  }

  private MultiMap(Map<K, Collection<V>> map, java.util.function.Supplier<Collection<V>> collectionFactory) {
    this.map = map;
    this.collectionFactory = collectionFactory;
  }

  /** A thread-safe multimap whose values per key form a set. */
  public static <K, V> MultiMap<K, V> createConcurrentSet() {
    return new MultiMap<>(new java.util.concurrent.ConcurrentHashMap<>(), java.util.concurrent.ConcurrentHashMap::newKeySet);
  }

  public void putValues(K key, Collection<? extends V> values) {
    map.computeIfAbsent(key, k -> collectionFactory.get()).addAll(values);
  }

  public boolean remove(K key, V value) {
    Collection<V> values = map.get(key);
    return values != null && values.remove(value);
  }

  public Collection<V> remove(K key) {
    return map.remove(key);
  }

  public void putValue(K key, V value) {
    map.computeIfAbsent(key, k -> collectionFactory.get()).add(value);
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

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return map.entrySet();
  }

  public boolean isEmpty() {
    return map.isEmpty();
  }
}
