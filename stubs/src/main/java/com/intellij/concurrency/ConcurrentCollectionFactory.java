// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.concurrency;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCollectionFactory {
  public static <V> com.intellij.util.containers.ConcurrentIntObjectMap<V> createConcurrentIntObjectMap() {
    return new com.intellij.util.containers.ConcurrentIntObjectMap<>(false);
  }

  /** Values are held softly: the GC may drop them under memory pressure. */
  public static <V> com.intellij.util.containers.ConcurrentIntObjectMap<V> createConcurrentIntObjectSoftValueMap() {
    return new com.intellij.util.containers.ConcurrentIntObjectMap<>(true);
  }

  public static <T> Set<T> createConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }
}
