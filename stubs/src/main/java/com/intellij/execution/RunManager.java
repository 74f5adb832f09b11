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
}
