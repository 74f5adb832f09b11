// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

/** Handles pairs; false stops the walk. */
@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S first, T second);
}
