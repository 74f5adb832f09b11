// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution;

import com.intellij.util.messages.Topic;

/** Hears run configurations being added, removed, changed and selected. */
public interface RunManagerListener {
  Topic<RunManagerListener> TOPIC = new Topic<>("RunManager", RunManagerListener.class);

  default void runConfigurationAdded(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationChanged(RunnerAndConfigurationSettings settings) {
  }

  default void runConfigurationSelected(RunnerAndConfigurationSettings settings) {
  }
}
