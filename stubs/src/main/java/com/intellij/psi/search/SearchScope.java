// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

/** A set of places to search in. */
public abstract class SearchScope {
  /** True when the file lies in this scope; the base scope holds no files. */
  public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
    return false;
  }
}
