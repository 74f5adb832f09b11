// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** The project tree tool window; the stand-in host shows none. */
@Service(Service.Level.PROJECT)
public final class ProjectView {
  private final AbstractProjectViewPane currentPane = null;

  public ProjectView(Project project) {
  }

  public static ProjectView getInstance(Project project) {
    return project.getService(ProjectView.class);
  }

  public AbstractProjectViewPane getCurrentProjectViewPane() {
    return currentPane;
  }
}
