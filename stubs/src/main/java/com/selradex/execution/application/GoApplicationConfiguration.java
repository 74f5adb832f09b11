// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution.application;

import com.intellij.openapi.project.Project;
import com.selradex.execution.GoBuildingRunConfiguration;

/** "Go Build": builds and runs a Go application. */
public class GoApplicationConfiguration extends GoBuildingRunConfiguration {
  public GoApplicationConfiguration(String name, Project project) {
    super(name, project);
  }
}
