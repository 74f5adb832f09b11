// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.target;

import com.intellij.execution.configurations.RunProfile;

/** A run profile that may run on a named target environment; null means the local machine. */
public interface TargetEnvironmentAwareRunProfile extends RunProfile {
  default String getDefaultTargetName() {
    return null;
  }
}
