// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

/** One inspection of a run: its short name, whether it is on, and the inspection. */
public interface Tools {
  String getShortName();

  boolean isEnabled();

  InspectionToolWrapper<?, ?> getTool();
}
