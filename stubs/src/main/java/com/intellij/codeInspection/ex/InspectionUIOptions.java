// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

/** Options of the inspection results view. */
public class InspectionUIOptions {
  public boolean FILTER_RESOLVED_ITEMS = true;
}
