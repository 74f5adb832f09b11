// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

/** A change of the project's roots. */
public class ModuleRootEvent {
  private final Project myProject;
  private final boolean myCausedByWorkspaceModelChangesOnly;

  public ModuleRootEvent(Project project, boolean causedByWorkspaceModelChangesOnly) {
    myProject = project;
    myCausedByWorkspaceModelChangesOnly = causedByWorkspaceModelChangesOnly;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean isCausedByWorkspaceModelChangesOnly() {
    return myCausedByWorkspaceModelChangesOnly;
  }
}
