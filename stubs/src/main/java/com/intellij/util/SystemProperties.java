// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

public final class SystemProperties {
  /** The system property [key] as a boolean; [defaultValue] when it is not set. */
  public static boolean getBooleanProperty(String key, boolean defaultValue) {
    String value = System.getProperty(key);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static String getUserHome() {
    return System.getProperty("user.home");
  }
}
