// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

/** A run profile stored in a project. */
public interface RunConfiguration extends RunProfile {
  Project getProject();
}
