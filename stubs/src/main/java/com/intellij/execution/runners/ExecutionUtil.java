// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.diagnostic.Logger;

/** Starts run configurations through the registered program runners, as the host does. */
public final class ExecutionUtil {
  private static final Logger LOG = Logger.getInstance(ExecutionUtil.class);

  private ExecutionUtil() {
  }

  /**
   * Runs the configuration with the first registered runner that can run it with the executor, once its before-run tasks
   * succeeded; failures are logged.
   */
  public static void runConfiguration(RunnerAndConfigurationSettings configuration, Executor executor) {
    RunConfiguration profile = configuration.getConfiguration();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), profile);
    try {
      if (runner == null) throw new ExecutionException("no runner runs " + profile.getName() + " with " + executor.getId());
      ExecutionEnvironment environment = new ExecutionEnvironment(profile.getProject(), executor, runner, profile);
      if (!com.intellij.ide.host.BeforeRunTasksKt.runBeforeRunTasks(environment)) {
        throw new ExecutionException("a before-run task of " + profile.getName() + " failed");
      }
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      LOG.warn("Cannot run " + profile.getName() + ": " + e.getMessage(), e);
    }
  }
}
