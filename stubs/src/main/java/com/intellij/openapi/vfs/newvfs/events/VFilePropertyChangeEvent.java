// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

/** A change of a file property, e.g. its name. */
public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName) {
    super(requestor);
    myFile = file;
    myPropertyName = propertyName;
  }

  public String getPropertyName() {
    return myPropertyName;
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
