// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.lang.annotation.ProblemGroup;

/** Problems that come from an external tool, named by its check. */
public interface ExternalSourceProblemGroup extends ProblemGroup {
  String getExternalCheckName();
}
