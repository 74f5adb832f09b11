// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.text;

/** Compares versions such as "1.21" and "1.9.3" part by part, numbers as numbers. */
public final class VersionComparatorUtil {
  public static int compare(String v1, String v2) {
    String[] a = v1 == null ? new String[0] : v1.split("[.\\-_ ]");
    String[] b = v2 == null ? new String[0] : v2.split("[.\\-_ ]");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      String x = i < a.length ? a[i] : "0";
      String y = i < b.length ? b[i] : "0";
      int c;
      if (x.matches("\\d+") && y.matches("\\d+")) c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
      else c = x.compareTo(y);
      if (c != 0) return c;
    }
    return 0;
  }

  public static String max(String v1, String v2) {
    return compare(v1, v2) >= 0 ? v1 : v2;
  }
}
