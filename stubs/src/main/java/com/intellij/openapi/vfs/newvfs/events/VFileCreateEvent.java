// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

/**
 * Describes a child created under a parent folder; its path, file and file system all come from
 * that parent.
 */
public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile parent;
  private final String childName;
  private final boolean directory;

  public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean directory) {
    super(requestor);
    this.parent = parent;
    this.childName = childName;
    this.directory = directory;
  }

  public VirtualFile getParent() {
    return parent;
  }

  public String getChildName() {
    return childName;
  }

  public boolean isDirectory() {
    return directory;
  }

  /** The created file; null before it exists. */
  @Override
  public VirtualFile getFile() {
    return parent.findChild(childName);
  }

  @Override
  public String getPath() {
    return parent.getPath() + "/" + childName;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return parent.getFileSystem();
  }
}
