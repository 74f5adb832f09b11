// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();
}
