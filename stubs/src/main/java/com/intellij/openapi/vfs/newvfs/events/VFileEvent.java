// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

public abstract class VFileEvent {
  private final Object requestor;

  protected VFileEvent(Object requestor) {
    this.requestor = requestor;
  }

  public Object getRequestor() {
    return requestor;
  }

  /** The file of the event, or null when it does not exist (yet). */
  public abstract VirtualFile getFile();

  public abstract String getPath();

  public abstract VirtualFileSystem getFileSystem();
}
