// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types.impl.refreshable;

import com.intellij.javascript.types.TSSymbol;
import com.intellij.openapi.project.Project;

/** A symbol over the service's handle of it, in a project. */
public final class TSRefreshableSymbolImpl implements TSSymbol {
  private final Object mySymbol;
  private final Project myProject;

  public TSRefreshableSymbolImpl(Object symbol, Project project) {
    mySymbol = symbol;
    myProject = project;
  }

  public Object getSymbol() {
    return mySymbol;
  }

  public Project getProject() {
    return myProject;
  }
}
