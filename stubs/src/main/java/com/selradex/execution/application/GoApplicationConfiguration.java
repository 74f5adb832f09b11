// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution.application;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoBuildingRunningState;
import java.nio.file.Path;

/** "Go Build": builds and runs a Go application, the main package in the project's folder. */
public class GoApplicationConfiguration extends GoBuildingRunConfiguration {
  public GoApplicationConfiguration(String name, Project project) {
    super(name, project);
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return new GoBuildingRunningState(this, Path.of(getProject().getBasePath()));
  }
}
