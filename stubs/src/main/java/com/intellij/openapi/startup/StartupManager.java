// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** The stand-in host opens and initializes a project before anything asks, so the tasks run at once. */
public final class StartupManager {
  private final Project project;

  private StartupManager(Project project) {
    this.project = project;
  }

  public static StartupManager getInstance(Project project) {
    return new StartupManager(project);
  }

  public void runAfterOpened(Runnable runnable) {
    if (!project.isDisposed()) runnable.run();
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    if (!project.isDisposed()) runnable.run();
  }
}
