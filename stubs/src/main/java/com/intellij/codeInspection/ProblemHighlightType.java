// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, WARNING, WEAK_WARNING, INFORMATION, LIKE_DEPRECATED, LIKE_UNUSED_SYMBOL, ERROR
}
