// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

/**
 * Runs the before-run tasks of one kind (extension point stepsBeforeRunProvider): before a run
 * starts, the host runs each task of its configuration through the provider of the task's id.
 */
public abstract class BeforeRunTaskProvider<T extends BeforeRunTask<?>> {
  public abstract Key<T> getId();

  public abstract String getName();

  /** Runs the task; false stops the run. */
  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment environment, T task);
}
