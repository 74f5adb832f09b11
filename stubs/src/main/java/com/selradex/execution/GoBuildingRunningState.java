// Stand-in for the Go plug-in's run configurations: only the members this project calls.
package com.selradex.execution;

import java.nio.file.Path;

/** The running state of a configuration that builds first; knows the package directory it builds. */
public class GoBuildingRunningState extends GoRunningState<GoBuildingRunConfiguration> {
  private final Path packageDirectory;

  public GoBuildingRunningState(GoBuildingRunConfiguration configuration, Path packageDirectory) {
    super(configuration);
    this.packageDirectory = packageDirectory;
  }

  /** The directory of the main package being built. */
  public Path getPackageDirectory() {
    return packageDirectory;
  }
}
