// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.wsl.target;

import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.wsl.WSLDistribution;

/** A request for a WSL distribution as target. */
public interface WslTargetEnvironmentRequest extends TargetEnvironmentRequest {
  WSLDistribution getDistribution();
}
