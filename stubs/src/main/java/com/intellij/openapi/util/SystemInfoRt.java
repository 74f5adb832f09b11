// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** The operating system the IDE runs on. */
public final class SystemInfoRt {
  public static final boolean isWindows = SystemInfo.isWindows;
  public static final boolean isMac = SystemInfo.isMac;
  public static final boolean isLinux = SystemInfo.isLinux;

  private SystemInfoRt() {
  }
}
