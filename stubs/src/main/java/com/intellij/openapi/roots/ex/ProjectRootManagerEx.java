// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.RootsChangeRescanningInfo;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;

/** Roots changes of a project: the change runs, then the project's ModuleRootListener subscribers are told. */
public final class ProjectRootManagerEx {
  private final Project myProject;

  private ProjectRootManagerEx(Project project) {
    myProject = project;
  }

  public static ProjectRootManagerEx getInstanceEx(Project project) {
    return new ProjectRootManagerEx(project);
  }

  public void makeRootsChange(Runnable runnable, RootsChangeRescanningInfo info) {
    ModuleRootEvent event = new ModuleRootEvent(myProject, false);
    ModuleRootListener publisher = myProject.getMessageBus().syncPublisher(ModuleRootListener.TOPIC);
    publisher.beforeRootsChange(event);
    runnable.run();
    publisher.rootsChanged(event);
  }
}
