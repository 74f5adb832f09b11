// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

/** A problem an inspection reports, with or without a place in the code. */
public interface CommonProblemDescriptor {
  String getDescriptionTemplate();
}
