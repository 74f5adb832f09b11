// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.injected.editor;

import com.intellij.openapi.vfs.VirtualFile;

/** The file of a language fragment injected into another file. */
public interface VirtualFileWindow {
  VirtualFile getDelegate();
}
