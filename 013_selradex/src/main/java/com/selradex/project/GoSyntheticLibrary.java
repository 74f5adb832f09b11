package com.selradex.project;

import com.intellij.openapi.roots.SyntheticLibrary;

/** A synthetic library of Go sources, named by a comparison id and filtered by an exclusion condition. */
public abstract class GoSyntheticLibrary extends SyntheticLibrary {
  protected GoSyntheticLibrary(String comparisonId, ExcludeFileCondition excludeFileCondition) {
    super(comparisonId, excludeFileCondition);
  }
}
