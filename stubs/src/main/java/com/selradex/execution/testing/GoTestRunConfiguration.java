// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution.testing;

import com.intellij.openapi.project.Project;
import com.selradex.execution.GoBuildingRunConfiguration;

/** "Go Test": builds and runs the tests of a package. */
public class GoTestRunConfiguration extends GoBuildingRunConfiguration {
  public GoTestRunConfiguration(String name, Project project) {
    super(name, project);
  }
}
