// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import java.util.List;

/** The project's run configurations and the selected one. */
public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return RunManagerEx.getInstanceEx(project);
  }

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  /** Adds the configuration to the project's, as a user does in the run configurations dialog. */
  public abstract void addConfiguration(RunnerAndConfigurationSettings settings);
}
