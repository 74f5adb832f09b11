// Stand-in for the host IDE's profiler: only the members this project calls.
package com.intellij.profiler.api.configurations;

/** The state of one profiler configuration; its type id names the kind of profiler. */
public abstract class ProfilerConfigurationState {
  public abstract String getConfigurationTypeId();
}
