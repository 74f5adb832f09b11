// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

/** A family of operating systems and its file and path separators. */
public enum Platform {
  WINDOWS('\\', ';'), UNIX('/', ':');

  public final char fileSeparator;
  public final char pathSeparator;

  Platform(char fileSeparator, char pathSeparator) {
    this.fileSeparator = fileSeparator;
    this.pathSeparator = pathSeparator;
  }

  public static Platform current() {
    return System.getProperty("os.name").startsWith("Windows") ? WINDOWS : UNIX;
  }
}
