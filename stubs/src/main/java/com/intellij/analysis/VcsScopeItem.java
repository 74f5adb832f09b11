// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.analysis;

import com.intellij.openapi.project.Project;

/** The "uncommitted files" scope; the stand-in host has no version control integration, so there is none. */
public final class VcsScopeItem {
  private final AnalysisScope scope;

  private VcsScopeItem(AnalysisScope scope) {
    this.scope = scope;
  }

  public static VcsScopeItem createIfHasVCS(Project project) {
    return null;
  }

  public AnalysisScope getScope() {
    return scope;
  }
}
