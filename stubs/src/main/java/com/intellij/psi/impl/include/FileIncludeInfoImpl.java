// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.include;

/** One include of a file: the path as written. */
public class FileIncludeInfoImpl {
  public final String path;

  public FileIncludeInfoImpl(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
