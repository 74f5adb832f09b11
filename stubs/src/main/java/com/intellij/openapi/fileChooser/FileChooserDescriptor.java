// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileChooser;

/** What a file chooser offers: files, folders, one or many. */
public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private String title;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
  }

  public FileChooserDescriptor withTitle(String title) {
    this.title = title;
    return this;
  }

  private boolean showHiddenFiles;

  public FileChooserDescriptor withShowHiddenFiles(boolean showHiddenFiles) {
    this.showHiddenFiles = showHiddenFiles;
    return this;
  }

  public boolean isShowHiddenFiles() { return showHiddenFiles; }
  public String getTitle() { return title; }
  public boolean isChooseFiles() { return chooseFiles; }
  public boolean isChooseFolders() { return chooseFolders; }
}
