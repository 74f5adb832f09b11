// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  public static <V> Map<String, V> createCaseInsensitiveStringMap() {
    return new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  /** The stand-in keeps values strongly; nothing is dropped under memory pressure. */
  public static <K, V> ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new ConcurrentHashMap<>();
  }

  public static <K, V> Map<K, V> createConcurrentWeakMap() {
    return Collections.synchronizedMap(new WeakHashMap<>());
  }
}
