// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class ArrayUtilRt {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
}
