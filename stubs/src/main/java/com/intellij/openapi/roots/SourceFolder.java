// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

public final class SourceFolder {
  private final ContentEntry contentEntry;
  private final String url;
  private final boolean testSource;

  SourceFolder(ContentEntry contentEntry, String url, boolean testSource) {
    this.contentEntry = contentEntry;
    this.url = url;
    this.testSource = testSource;
  }

  public String getUrl() {
    return url;
  }

  public VirtualFile getFile() {
    // Unlike the platform, any URL scheme is looked up here as a local path.
    return LocalFileSystem.getInstance().findFileByPath(VirtualFileManager.extractPath(url));
  }

  public boolean isTestSource() {
    return testSource;
  }

  public ContentEntry getContentEntry() {
    return contentEntry;
  }
}
