// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder {
  JComponent getComponent();

  VirtualFile getFile();
}
