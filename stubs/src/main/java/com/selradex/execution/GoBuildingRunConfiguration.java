// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution;

import com.intellij.openapi.project.Project;

/** A Go run configuration that builds a binary before running it. */
public abstract class GoBuildingRunConfiguration extends GoRunConfigurationBase<GoBuildingRunningState> {
  private boolean buildable = true;
  private boolean runnable = true;

  protected GoBuildingRunConfiguration(String name, Project project) {
    super(name, project);
  }

  /** Whether the configuration has something to build (a package, file or directory). */
  public boolean isBuildable() {
    return buildable;
  }

  public void setBuildable(boolean buildable) {
    this.buildable = buildable;
  }

  /** Whether the built binary is run afterwards (false: build only). */
  public boolean isRunnable() {
    return runnable;
  }

  public void setRunnable(boolean runnable) {
    this.runnable = runnable;
  }
}
