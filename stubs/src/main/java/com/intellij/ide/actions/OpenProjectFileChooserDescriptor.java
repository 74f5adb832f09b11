// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;

/** Chooses a project folder (or a project file when {@code chooseFiles}). */
public class OpenProjectFileChooserDescriptor extends FileChooserDescriptor {
  public OpenProjectFileChooserDescriptor(boolean chooseFiles) {
    super(chooseFiles, true);
  }
}
