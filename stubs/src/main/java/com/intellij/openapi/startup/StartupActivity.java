// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Runs once a project is opened. */
public interface StartupActivity {
  void runActivity(Project project);

  /** An activity that may run while indexes are being built. */
  interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }
}
