// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Opens the settings dialog; the stand-in host has none and logs which page was asked for. */
public final class ShowSettingsUtilImpl {
  private static final Logger LOG = Logger.getInstance(ShowSettingsUtilImpl.class);

  private ShowSettingsUtilImpl() {
  }

  public static void showSettingsDialog(Project project, String idToSelect, String filter) {
    LOG.info("Settings page asked for: " + idToSelect + (filter == null || filter.isEmpty() ? "" : " (" + filter + ")"));
  }
}
