// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class SystemProperties {
  public static String getUserHome() {
    return System.getProperty("user.home");
  }
}
