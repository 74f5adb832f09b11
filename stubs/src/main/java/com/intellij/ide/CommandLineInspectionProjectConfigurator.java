// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

/** Prepares a project for inspections run from the command line: SDKs, dependencies, settings. */
public interface CommandLineInspectionProjectConfigurator {
  String getName();

  String getDescription();

  /** Reports the progress of a configurator; a lower level is more important. */
  interface ProgressReporter {
    void reportMessage(int minVerboseLevel, String message);
  }

  /** What a configurator is run with. */
  interface ConfiguratorContext {
    ProgressReporter getLogger();
  }
}
