// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.target.TargetEnvironmentAwareRunProfile;
import com.intellij.openapi.project.Project;

/** A Go run configuration of a project; [S] is the running state it creates. */
public abstract class GoRunConfigurationBase<S> implements RunConfiguration, TargetEnvironmentAwareRunProfile {
  private final Project project;
  private String name;
  private String targetName;

  protected GoRunConfigurationBase(String name, Project project) {
    this.name = name;
    this.project = project;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  /** The remote target this configuration runs on; null runs it on the local machine. */
  @Override
  public String getDefaultTargetName() {
    return targetName;
  }

  public void setDefaultTargetName(String targetName) {
    this.targetName = targetName;
  }
}
