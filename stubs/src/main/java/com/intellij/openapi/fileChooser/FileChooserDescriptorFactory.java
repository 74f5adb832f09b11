// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileChooser;

/** Common file chooser descriptors. */
public final class FileChooserDescriptorFactory {
  private FileChooserDescriptorFactory() {
  }

  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true);
  }

  public static FileChooserDescriptor createMultipleFilesNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false);
  }

  public static FileChooserDescriptor createSingleFileNoJarsDescriptor() {
    return new FileChooserDescriptor(true, false);
  }

}
