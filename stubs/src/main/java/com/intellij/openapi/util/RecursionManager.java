// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import java.util.HashSet;
import java.util.Set;

/** Guards computations against endless recursion on the same key. */
public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

  /** Runs [computation] unless one for an equal [key] is already running on this thread; then null. */
  public static <T> T doPreventingRecursion(Object key, boolean memoize, Computable<T> computation) {
    Set<Object> inProgress = IN_PROGRESS.get();
    if (!inProgress.add(key)) return null;
    try {
      return computation.compute();
    }
    finally {
      inProgress.remove(key);
    }
  }
}
