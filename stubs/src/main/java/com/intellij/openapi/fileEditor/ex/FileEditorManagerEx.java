// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The editor manager with options for opening: the one {@link FileEditorManager#getInstance} gives, as the host's. */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class FileEditorManagerEx extends FileEditorManager {
  public FileEditorManagerEx(Project project) {
    super(project);
  }

  /** Opens the file (the window is the host's; there is one here), focusing it when the options ask. */
  public FileEditor[] openFile(VirtualFile file, Object window, FileEditorOpenOptions options) {
    return openFile(file, options.getRequestFocus());
  }
}
