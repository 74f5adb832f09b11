// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

/** Properties a file on disk may have. */
public enum VFileProperty {
  SYMLINK, HIDDEN, SPECIAL
}
