// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import java.util.Map;

/** A run configuration that starts a local program with environment variables of its own. */
public interface CommonProgramRunConfigurationParameters {
  Map<String, String> getEnvs();

  void setEnvs(Map<String, String> envs);
}
