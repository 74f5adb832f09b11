// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.indexing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The name of an index; ids are kept per name. */
public class ID<K, V> {
  private static final Map<String, ID<?, ?>> ourIds = new ConcurrentHashMap<>();
  private final String myName;

  protected ID(String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <K, V> ID<K, V> create(String name) {
    return (ID<K, V>)ourIds.computeIfAbsent(name, ID::new);
  }

  /** The id created under [name], or null when none was. */
  @SuppressWarnings("unchecked")
  public static <K, V> ID<K, V> findByName(String name) {
    return (ID<K, V>)ourIds.get(name);
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
