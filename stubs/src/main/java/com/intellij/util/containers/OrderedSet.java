// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A list that holds each element once, in the order it was first added. */
public class OrderedSet<T> extends AbstractList<T> {
  private final List<T> list = new ArrayList<>();
  private final Set<T> seen = new HashSet<>();

  /** Adds [t] unless it is held already; false then. */
  @Override
  public boolean add(T t) {
    return seen.add(t) && list.add(t);
  }

  @Override
  public T get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }
}
