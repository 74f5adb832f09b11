// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

/** Where a run action is invoked: the project and the run configuration it applies to. */
public class ConfigurationContext {
  private final Project project;
  private final RunnerAndConfigurationSettings configuration;

  public ConfigurationContext(Project project, RunnerAndConfigurationSettings configuration) {
    this.project = project;
    this.configuration = configuration;
  }

  /** The context of the data context's project with its selected run configuration; null without a project. */
  public static ConfigurationContext getFromContext(DataContext dataContext, String place) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    return project == null ? null : new ConfigurationContext(project, RunManager.getInstance(project).getSelectedConfiguration());
  }

  public Project getProject() {
    return project;
  }

  public RunnerAndConfigurationSettings getConfiguration() {
    return configuration;
  }
}
