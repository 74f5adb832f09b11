// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  /** Returns false to stop. */
  boolean process(T t);
}
