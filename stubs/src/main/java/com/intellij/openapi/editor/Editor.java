// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Document getDocument();

  Project getProject();

  JComponent getComponent();

  default JComponent getContentComponent() {
    return getComponent();
  }

  default boolean isDisposed() {
    return false;
  }

  default boolean isViewer() {
    return false;
  }
}
