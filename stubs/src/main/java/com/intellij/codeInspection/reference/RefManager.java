// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.reference;

import com.intellij.analysis.AnalysisScope;

/** The reference graph of a global inspection run; the stand-in keeps only its scope. */
public interface RefManager {
  AnalysisScope getScope();
}
