// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

public class VFileDeleteEvent extends VFileEvent {
  private final VirtualFile file;

  public VFileDeleteEvent(Object requestor, VirtualFile file) {
    super(requestor);
    this.file = file;
  }

  @Override
  public VirtualFile getFile() {
    return file;
  }

  @Override
  public String getPath() {
    return file.getPath();
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return file.getFileSystem();
  }
}
