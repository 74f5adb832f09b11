// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  public static <T> boolean equal(T a, T b) {
    return Objects.equals(a, b);
  }
}
