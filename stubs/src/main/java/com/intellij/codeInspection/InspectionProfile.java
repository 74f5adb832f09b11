// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

/** A named set of inspections and their states. */
public interface InspectionProfile {
  String getName();
}
