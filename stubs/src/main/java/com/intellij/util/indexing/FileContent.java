// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;

/** The content of a file given to an indexer. */
public interface FileContent {
  VirtualFile getFile();

  CharSequence getContentAsText();
}
