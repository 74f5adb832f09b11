// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.selradex.execution.GoBuildingRunConfiguration;
import com.selradex.execution.GoBuildingRunningState;
import java.nio.file.Path;

/** "Go Test": runs the tests of a package, the one in the project's folder (`go test`, see GoBuildingRunner). */
public class GoTestRunConfiguration extends GoBuildingRunConfiguration {
  public GoTestRunConfiguration(String name, Project project) {
    super(name, project);
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return new GoBuildingRunningState(this, Path.of(getProject().getBasePath()));
  }
}
