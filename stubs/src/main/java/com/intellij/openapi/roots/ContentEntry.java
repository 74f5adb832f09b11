// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** A content root of a module and the source folders under it. */
public final class ContentEntry {
  private final VirtualFile file;
  private final List<SourceFolder> sourceFolders = new ArrayList<>();
  private final List<VirtualFile> excludeFolders = new ArrayList<>();

  public ContentEntry(VirtualFile file) {
    this.file = file;
  }

  ContentEntry copy() {
    ContentEntry copy = new ContentEntry(file);
    for (SourceFolder folder : sourceFolders) copy.sourceFolders.add(new SourceFolder(copy, folder.getUrl(), folder.isTestSource()));
    copy.excludeFolders.addAll(excludeFolders);
    return copy;
  }

  public VirtualFile getFile() {
    return file;
  }

  public String getUrl() {
    return file.getUrl();
  }

  public SourceFolder[] getSourceFolders() {
    return sourceFolders.toArray(new SourceFolder[0]);
  }

  public SourceFolder addSourceFolder(VirtualFile folder, boolean isTestSource) {
    SourceFolder sourceFolder = new SourceFolder(this, folder.getUrl(), isTestSource);
    sourceFolders.add(sourceFolder);
    return sourceFolder;
  }

  public void removeSourceFolder(SourceFolder folder) {
    sourceFolders.remove(folder);
  }

  /** Marks [folder] as excluded: its files are not part of the content. */
  public void addExcludeFolder(VirtualFile folder) {
    excludeFolders.add(folder);
  }

  public VirtualFile[] getExcludeFolderFiles() {
    return excludeFolders.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public void clearSourceFolders() {
    sourceFolders.clear();
  }
}
