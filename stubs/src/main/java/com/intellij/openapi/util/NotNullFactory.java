// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** Makes a value that is never null. */
@FunctionalInterface
public interface NotNullFactory<T> {
  T create();
}
