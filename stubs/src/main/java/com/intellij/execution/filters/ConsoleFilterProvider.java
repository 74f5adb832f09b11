// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** Gives the filters every console of a project applies (registered as consoleFilterProvider). */
public interface ConsoleFilterProvider {
  Filter[] getDefaultFilters(Project project);
}
