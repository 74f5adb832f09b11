// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service.protocol;

/** A local file path as the language service protocol sends it. */
public final class LocalFilePath {
  private final String path;

  private LocalFilePath(String path) {
    this.path = path;
  }

  /** Null for a null or empty path. */
  public static LocalFilePath create(String path) {
    return path == null || path.isEmpty() ? null : new LocalFilePath(path.replace('\\', '/'));
  }

  public String getPath() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalFilePath && ((LocalFilePath)o).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
