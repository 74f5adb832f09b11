// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

/** A run configuration as the run manager stores it. */
public interface RunnerAndConfigurationSettings {
  RunConfiguration getConfiguration();

  default String getName() {
    return getConfiguration().getName();
  }
}
