// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class FileSelectInContext implements SelectInContext {
  private final Project project;
  private final VirtualFile file;

  public FileSelectInContext(Project project, VirtualFile file) {
    this.project = project;
    this.file = file;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }
}
