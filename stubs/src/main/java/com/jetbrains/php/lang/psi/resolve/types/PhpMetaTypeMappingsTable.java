// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve.types;

import java.util.*;

/**
 * What a meta file maps for one function: argument values (or pattern keys) to types, per argument index.
 */
public class PhpMetaTypeMappingsTable {
  public static final PhpMetaTypeMappingsTable EMPTY = new PhpMetaTypeMappingsTable();

  private final Map<String, Map<Integer, Set<String>>> table = new LinkedHashMap<>();

  public void put(String key, int argumentIndex, String type) {
    if (this == EMPTY) throw new UnsupportedOperationException("EMPTY");
    table.computeIfAbsent(key, k -> new TreeMap<>()).computeIfAbsent(argumentIndex, i -> new LinkedHashSet<>()).add(type);
  }

  public void putAll(PhpMetaTypeMappingsTable other) {
    other.table.forEach((key, byIndex) -> byIndex.forEach((index, types) -> types.forEach(t -> put(key, index, t))));
  }

  public Set<String> getKeys() {
    return Collections.unmodifiableSet(table.keySet());
  }

  /** The types of the key at any argument index. */
  public Collection<String> get(String key) {
    Set<String> result = new LinkedHashSet<>();
    table.getOrDefault(key, Map.of()).values().forEach(result::addAll);
    return result;
  }

  public Collection<String> get(String key, int argumentIndex) {
    return table.getOrDefault(key, Map.of()).getOrDefault(argumentIndex, Set.of());
  }
}
