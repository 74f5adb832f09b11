// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** What a console link does when clicked. */
public interface HyperlinkInfo {
  void navigate(Project project);
}
