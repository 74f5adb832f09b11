// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions {
  public SearchScope searchScope;
  /** Whether the references are searched for. */
  public boolean isUsages;
  /** Searches to run along with the main one; the stand-in host runs none. */
  public com.intellij.psi.search.SearchRequestCollector fastTrack;

  public FindUsagesOptions(Project project) {
    searchScope = GlobalSearchScope.projectScope(project);
  }
}
