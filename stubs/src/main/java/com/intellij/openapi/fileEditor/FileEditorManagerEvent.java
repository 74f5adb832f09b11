// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventObject;

public class FileEditorManagerEvent extends EventObject {
  private final VirtualFile oldFile;
  private final VirtualFile newFile;

  public FileEditorManagerEvent(FileEditorManager source, VirtualFile oldFile, VirtualFile newFile) {
    super(source);
    this.oldFile = oldFile;
    this.newFile = newFile;
  }

  public FileEditorManager getManager() { return (FileEditorManager)getSource(); }
  public VirtualFile getOldFile() { return oldFile; }
  public VirtualFile getNewFile() { return newFile; }
}
