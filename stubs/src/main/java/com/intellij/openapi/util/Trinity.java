// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** Three values. */
public class Trinity<A, B, C> {
  public final A first;
  public final B second;
  public final C third;

  public Trinity(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
