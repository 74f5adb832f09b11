// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

/** A file moved from one folder to another. */
public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile oldParent, VirtualFile newParent) {
    super(requestor);
    myFile = file;
    myOldParent = oldParent;
    myNewParent = newParent;
  }

  public VirtualFile getOldParent() {
    return myOldParent;
  }

  public VirtualFile getNewParent() {
    return myNewParent;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public String getPath() {
    return myFile.getPath();
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return myFile.getFileSystem();
  }
}
