// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/** One run: the project, the executor, the runner and the profile run. */
public class ExecutionEnvironment {
  private final Project project;
  private final Executor executor;
  private final ProgramRunner<?> runner;
  private final RunProfile runProfile;

  public ExecutionEnvironment(Project project, Executor executor, RunProfile runProfile) {
    this(project, executor, null, runProfile);
  }

  public ExecutionEnvironment(Project project, Executor executor, ProgramRunner<?> runner, RunProfile runProfile) {
    this.project = project;
    this.executor = executor;
    this.runner = runner;
    this.runProfile = runProfile;
  }

  public Project getProject() {
    return project;
  }

  public Executor getExecutor() {
    return executor;
  }

  public ProgramRunner<?> getRunner() {
    return runner;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }

  /** The state of this run, prepared by its profile. */
  public RunProfileState getState() throws ExecutionException {
    return runProfile.getState(executor, this);
  }

  /** The tab to reuse; the stand-in host always opens a new one. */
  public RunContentDescriptor getContentToReuse() {
    return null;
  }
}
