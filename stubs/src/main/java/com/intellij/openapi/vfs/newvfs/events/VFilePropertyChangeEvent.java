// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

/** A change of a file property, e.g. its name. */
public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;

  private Object myOldValue;
  private Object myNewValue;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName) {
    super(requestor);
    myFile = file;
    myPropertyName = propertyName;
  }

  /**
   * Any values pass here; the platform rejects ones unfit for the property, such as a non-string
   * name.
   */
  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue) {
    this(requestor, file, propertyName);
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  public Object getOldValue() {
    return myOldValue;
  }

  public Object getNewValue() {
    return myNewValue;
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
