// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** A concurrent map from int keys; with soft values, an entry whose value the GC dropped counts as absent. */
public final class ConcurrentIntObjectMap<V> {
  private final ConcurrentHashMap<Integer, Reference<V>> myMap = new ConcurrentHashMap<>();
  private final boolean mySoft;

  public ConcurrentIntObjectMap(boolean softValues) {
    mySoft = softValues;
  }

  private Reference<V> ref(V value) {
    return mySoft ? new SoftReference<>(value) : new StrongReference<>(value);
  }

  public V get(int key) {
    Reference<V> ref = myMap.get(key);
    return ref == null ? null : ref.get();
  }

  public V put(int key, V value) {
    Reference<V> old = myMap.put(key, ref(value));
    return old == null ? null : old.get();
  }

  public V putIfAbsent(int key, V value) {
    while (true) {
      Reference<V> old = myMap.putIfAbsent(key, ref(value));
      if (old == null) return null;
      V oldValue = old.get();
      if (oldValue != null) return oldValue;
      if (myMap.replace(key, old, ref(value))) return null;
    }
  }

  /** Replaces the value only while it is still [oldValue]. */
  public boolean replace(int key, V oldValue, V newValue) {
    Reference<V> current = myMap.get(key);
    // The current value is matched against oldValue by identity (==), so an equal but distinct
    // object fails the replace; ConcurrentHashMap.replace(key, oldValue, newValue) matches with
    // equals.
    return current != null && current.get() == oldValue && myMap.replace(key, current, ref(newValue));
  }

  public V remove(int key) {
    Reference<V> old = myMap.remove(key);
    return old == null ? null : old.get();
  }

  public Collection<V> values() {
    Collection<V> result = new ArrayList<>();
    for (Reference<V> ref : myMap.values()) {
      V value = ref.get();
      if (value != null) result.add(value);
    }
    return result;
  }

  public int size() {
    return values().size();
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public void clear() {
    myMap.clear();
  }

  /** A reference the GC never clears. */
  private static final class StrongReference<T> extends WeakReference<T> {
    private final T myValue;

    StrongReference(T value) {
      super(value);
      myValue = value;
    }

    @Override
    public T get() {
      return myValue;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof StrongReference<?> other && Objects.equals(other.myValue, myValue);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(myValue);
    }
  }
}
