// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
/** The project service holding the run configurations; changes go to {@link RunManagerListener#TOPIC}. */
public class RunManagerEx extends RunManager {
  private final Project project;
  private final List<RunnerAndConfigurationSettings> settings = new CopyOnWriteArrayList<>();
  private RunnerAndConfigurationSettings selected;

  public RunManagerEx(Project project) {
    this.project = project;
  }

  public static RunManagerEx getInstanceEx(Project project) {
    return project.getService(RunManagerEx.class);
  }

  @Override
  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<>(settings);
  }

  @Override
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return selected;
  }

  @Override
  public void addConfiguration(RunnerAndConfigurationSettings configuration) {
    settings.add(configuration);
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationAdded(configuration);
  }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings configuration) {
    selected = configuration;
    project.getMessageBus().syncPublisher(RunManagerListener.TOPIC).runConfigurationSelected(configuration);
  }

  private final java.util.Map<com.intellij.execution.configurations.RunConfiguration, List<BeforeRunTask<?>>> beforeRunTasks =
    new java.util.concurrent.ConcurrentHashMap<>();

  /** The steps run before the configuration starts. */
  public List<BeforeRunTask<?>> getBeforeRunTasks(com.intellij.execution.configurations.RunConfiguration configuration) {
    return new ArrayList<>(beforeRunTasks.getOrDefault(configuration, List.of()));
  }

  public void setBeforeRunTasks(com.intellij.execution.configurations.RunConfiguration configuration, List<BeforeRunTask<?>> tasks) {
    beforeRunTasks.put(configuration, new ArrayList<>(tasks));
  }

  /**
   * withLiveIndicator is ignored here, so the plain configuration icon comes back even while the
   * configuration runs, whereas the platform adds a running indicator when asked.
   */
  public Icon getConfigurationIcon(RunnerAndConfigurationSettings configuration, boolean withLiveIndicator) {
    return configuration.getConfiguration().getIcon();
  }
}
