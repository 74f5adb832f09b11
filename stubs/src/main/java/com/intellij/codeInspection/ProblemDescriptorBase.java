// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;

/** A problem descriptor that knows its range in the file. */
public interface ProblemDescriptorBase {
  TextRange getTextRange();
}
