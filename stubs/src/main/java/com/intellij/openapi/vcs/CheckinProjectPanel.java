// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

/** The commit being prepared: its project and files. */
public interface CheckinProjectPanel {
  Project getProject();

  Collection<VirtualFile> getVirtualFiles();
}
