// Stand-in for the host IDE's profiler: only the members this project calls.
package com.intellij.profiler;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.profiler.api.configurations.ProfilerConfigurationState;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@com.intellij.openapi.components.Service
/** The "Profile with …" executors, one per profiler configuration registered with it. */
public class DefaultProfilerExecutorGroup {
  private static final ExtensionPointName<ProfilerConfigurationState> CONFIGURATION_STATES =
    ExtensionPointName.create("com.intellij.profiler.configurationState");
  private final Map<String, ProfilerExecutorSettings> settings = new ConcurrentHashMap<>();

  /** Takes an executor for each profiler configuration registered as a {@code profiler.configurationState}, by its type id. */
  public DefaultProfilerExecutorGroup() {
    for (ProfilerConfigurationState state : CONFIGURATION_STATES.getExtensionList()) register(state.getConfigurationTypeId(), state);
  }

  public static DefaultProfilerExecutorGroup getInstance() {
    return ApplicationManager.getApplication().getService(DefaultProfilerExecutorGroup.class);
  }

  /** Adds an executor for the profiler configuration [state] and returns it. */
  public Executor register(String executorId, ProfilerConfigurationState state) {
    Executor executor = () -> executorId;
    settings.put(executorId, new ProfilerExecutorSettings(executor, state));
    return executor;
  }

  public ProfilerExecutorSettings getRegisteredSettings(String executorId) {
    return settings.get(executorId);
  }

  public List<Executor> childExecutors() {
    List<Executor> result = new ArrayList<>();
    for (ProfilerExecutorSettings s : settings.values()) result.add(s.getExecutor());
    return result;
  }

  public static class ProfilerExecutorSettings {
    private final Executor executor;
    private final ProfilerConfigurationState state;

    public ProfilerExecutorSettings(Executor executor, ProfilerConfigurationState state) {
      this.executor = executor;
      this.state = state;
    }

    public Executor getExecutor() {
      return executor;
    }

    public ProfilerConfigurationState getState() {
      return state;
    }

    /** Profilers run configurations stored in a project. */
    public boolean canRun(RunProfile profile) {
      return profile instanceof RunConfiguration;
    }
  }
}
