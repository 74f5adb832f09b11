// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import java.util.Collection;

/** The results of a search. */
public interface Query<T> {
  Collection<T> findAll();

  /** Feeds each result to [consumer] until it returns false; returns false then, else true. */
  default boolean forEach(Processor<? super T> consumer) {
    for (T t : findAll()) {
      if (!consumer.process(t)) return false;
    }
    return true;
  }

  default T findFirst() {
    Collection<T> all = findAll();
    return all.isEmpty() ? null : all.iterator().next();
  }

  /** The results to iterate over. */
  default Iterable<T> asIterable() {
    return findAll();
  }
}
