// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

/** A file the VFS keeps a persistent id for. */
public interface VirtualFileWithId {
  int getId();
}
