// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.diagnostic.Logger;

/** Starts run configurations; the stand-in host has no run infrastructure and only logs the request. */
public final class ExecutionUtil {
  private static final Logger LOG = Logger.getInstance(ExecutionUtil.class);

  private ExecutionUtil() {
  }

  public static void runConfiguration(RunnerAndConfigurationSettings configuration, Executor executor) {
    LOG.info("Run " + configuration.getName() + " with " + executor.getId() + ": the stand-in host cannot start run configurations");
  }
}
