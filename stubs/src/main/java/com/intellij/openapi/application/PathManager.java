// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
  /** The IDE's caches: idea.system.path, else a folder in the user's home. */
  public static Path getSystemDir() {
    String path = System.getProperty("idea.system.path");
    return path != null ? Path.of(path) : Path.of(System.getProperty("user.home"), ".cache", "devtools-host", "system");
  }
}
