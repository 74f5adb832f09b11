// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

public final class StandardFileSystems {
  public static LocalFileSystem local() {
    return LocalFileSystem.getInstance();
  }
}
