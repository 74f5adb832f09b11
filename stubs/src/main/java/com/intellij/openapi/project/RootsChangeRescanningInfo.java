// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

/** How much to rescan after a roots change. */
public enum RootsChangeRescanningInfo {
  TOTAL_RESCAN, NO_RESCAN_NEEDED, RESCAN_DEPENDENCIES_IF_NEEDED
}
