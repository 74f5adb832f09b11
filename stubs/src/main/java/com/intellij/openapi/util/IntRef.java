// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** A mutable int. */
public final class IntRef {
  private int value;

  public int get() {
    return value;
  }

  public void inc() {
    value++;
  }
}
