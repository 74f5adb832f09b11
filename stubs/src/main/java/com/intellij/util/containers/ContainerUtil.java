// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ContainerUtil {
  /** The entries of [map] whose keys pass [keyFilter]. */
  public static <K, V> java.util.Map<K, V> filter(java.util.Map<K, ? extends V> map, com.intellij.openapi.util.Condition<? super K> keyFilter) {
    java.util.Map<K, V> result = new java.util.HashMap<>();
    map.forEach((k, v) -> {
      if (keyFilter.value(k)) result.put(k, v);
    });
    return result;
  }

  /** A sorted copy of [collection]. */
  public static <T> java.util.List<T> sorted(java.util.Collection<? extends T> collection, java.util.Comparator<? super T> comparator) {
    java.util.List<T> result = new java.util.ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createConcurrentSoftMap() {
    return CollectionFactory.createConcurrentSoftMap();
  }

  public static <T> Object[] map2Array(Collection<? extends T> collection, Function<? super T, Object> mapper) {
    Object[] result = new Object[collection.size()];
    int i = 0;
    for (T t : collection) result[i++] = mapper.apply(t);
    return result;
  }

  public static <T> T find(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (condition.test(t)) return t;
    }
    return null;
  }

  public static <T> T find(T[] array, Predicate<? super T> condition) {
    return find(Arrays.asList(array), condition);
  }

  public static <T> boolean exists(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return find(iterable, condition) != null;
  }

  public static <T> boolean exists(T[] array, Predicate<? super T> condition) {
    return exists(Arrays.asList(array), condition);
  }

  public static <T> boolean and(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    for (T t : iterable) {
      if (!condition.test(t)) return false;
    }
    return true;
  }

  public static <T> boolean and(T[] array, Predicate<? super T> condition) {
    return and(Arrays.asList(array), condition);
  }

  public static <T> boolean all(Iterable<? extends T> iterable, Predicate<? super T> condition) {
    return and(iterable, condition);
  }

  public static <T> boolean all(T[] array, Predicate<? super T> condition) {
    return and(array, condition);
  }

  public static <T, V> List<V> map(Iterable<? extends T> iterable, Function<? super T, ? extends V> mapping) {
    // The result here is always a new, mutable ArrayList, even for empty input; the platform's
    // ContainerUtil.map marks its result unmodifiable and returns an immutable empty list for
    // empty input.
    List<V> result = new ArrayList<>();
    for (T t : iterable) result.add(mapping.apply(t));
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<? super T, ? extends V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  public static <T, V> Set<V> map2Set(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : collection) result.add(mapping.apply(t));
    return result;
  }

  public static <T> List<T> filter(Collection<? extends T> collection, Predicate<? super T> condition) {
    List<T> result = new ArrayList<>();
    for (T t : collection) {
      if (condition.test(t)) result.add(t);
    }
    return result;
  }

  public static <T> T getFirstItem(Collection<? extends T> items) {
    return getFirstItem(items, null);
  }

  public static <T> T getFirstItem(Collection<? extends T> items, T defaultResult) {
    return items == null || items.isEmpty() ? defaultResult : items.iterator().next();
  }

  public static <T> T getLastItem(List<? extends T> list) {
    return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** The only item, or null when there are none or several. */
  public static <T> T getOnlyItem(Collection<? extends T> items) {
    return items == null || items.size() != 1 ? null : items.iterator().next();
  }

  public static <T> int indexOf(List<? extends T> list, Predicate<? super T> condition) {
    for (int i = 0; i < list.size(); i++) {
      if (condition.test(list.get(i))) return i;
    }
    return -1;
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <T> Collection<T> union(Collection<? extends T> a, Collection<? extends T> b) {
    Set<T> result = new LinkedHashSet<>(a);
    result.addAll(b);
    return result;
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) result.add(element);
  }

  public static <T> void addAllNotNull(Collection<? super T> result, Collection<? extends T> elements) {
    if (elements == null) return;
    for (T element : elements) addIfNotNull(result, element);
  }

  public static <K, V> Map<K, V> createConcurrentWeakMap() {
    // This stub wraps a WeakHashMap with Collections.synchronizedMap, so every call takes one
    // lock, and iterating without holding that lock can throw ConcurrentModificationException; the
    // platform's concurrent weak map is a ConcurrentMap that does not need this lock.
    return CollectionFactory.createConcurrentWeakMap();
  }

  public static <T> boolean or(Iterable<? extends T> iterable, java.util.function.Predicate<? super T> condition) {
    for (T t : iterable) if (condition.test(t)) return true;
    return false;
  }

  /** The map of the pairs [mapper] gives for the elements; null pairs are skipped. */
  public static <T, K, V> java.util.Map<K, V> map2MapNotNull(java.util.Collection<? extends T> collection,
                                                             java.util.function.Function<? super T, ? extends com.intellij.openapi.util.Pair<? extends K, ? extends V>> mapper) {
    java.util.Map<K, V> result = new java.util.HashMap<>();
    for (T t : collection) {
      com.intellij.openapi.util.Pair<? extends K, ? extends V> pair = mapper.apply(t);
      if (pair != null) result.put(pair.first, pair.second);
    }
    return result;
  }

  /** A list whose iterators walk a snapshot, so writers never disturb them. */
  public static <T> List<T> createLockFreeCopyOnWriteList() {
    return new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static <T> java.util.Set<T> createConcurrentSet() {
    return java.util.concurrent.ConcurrentHashMap.newKeySet();
  }

  /** A set that drops its elements once nothing else holds them. */
  public static <T> java.util.Set<T> createWeakSet() {
    return java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
  }
}
