// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

/** Groups annotations of one kind. */
public interface ProblemGroup {
  String getProblemName();
}
