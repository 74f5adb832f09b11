// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.ide.host.HostApplication;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Finds the open project a file belongs to: the one whose folder holds it. */
public class ProjectLocator {
  private static final ProjectLocator INSTANCE = new ProjectLocator();
  private final List<Project> openProjects = new CopyOnWriteArrayList<>();

  public static ProjectLocator getInstance() {
    return INSTANCE;
  }

  /** Makes {@code project} known to {@link #guessProjectForFile}. */
  public void projectOpened(Project project) {
    openProjects.add(project);
  }

  /** The projects opened so far, disposed ones too. */
  public List<Project> getOpenProjects() {
    return openProjects;
  }

  public Project guessProjectForFile(VirtualFile file) {
    for (Project project : openProjects) {
      String base = project.getBasePath();
      if (!project.isDisposed() && base != null && (file.getPath() + "/").startsWith(base + "/")) return project;
    }
    return null;
  }
}
