// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile file;
  private final VirtualFile parent;
  private final String fileName;

  public VirtualFileEvent(Object requestor, VirtualFile file, VirtualFile parent) {
    super(requestor == null ? file : requestor);
    this.file = file;
    this.parent = parent;
    this.fileName = file.getName();
  }

  public VirtualFile getFile() {
    return file;
  }

  public VirtualFile getParent() {
    return parent;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * A null requestor gives the file here, while the platform returns null.
   */
  public Object getRequestor() {
    return getSource();
  }
}
