// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

/** How strongly the first item of a lookup is selected. */
public enum LookupFocusDegree {
  FOCUSED, SEMI_FOCUSED, UNFOCUSED
}
