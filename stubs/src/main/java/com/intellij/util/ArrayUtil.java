// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class ArrayUtil {
  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }
}
