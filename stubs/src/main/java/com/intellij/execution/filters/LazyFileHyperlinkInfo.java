// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** A link to a file looked up only when clicked (0-based line and column). */
public class LazyFileHyperlinkInfo implements HyperlinkInfo {
  private final Project project;
  private final String filePath;
  private final int documentLine;
  private final int documentColumn;

  public LazyFileHyperlinkInfo(Project project, String filePath, int documentLine, int documentColumn) {
    this.project = project;
    this.filePath = filePath;
    this.documentLine = documentLine;
    this.documentColumn = documentColumn;
  }

  public String getFilePath() {
    return filePath;
  }

  @Override
  public void navigate(Project project) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
    if (file != null) new OpenFileDescriptor(this.project, file, documentLine, documentColumn).navigate(true);
  }
}
