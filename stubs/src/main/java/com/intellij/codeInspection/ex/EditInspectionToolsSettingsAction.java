// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Opens the settings of one inspection; the stand-in host has no dialogs, so the request is logged. */
public final class EditInspectionToolsSettingsAction {
  private static final Logger LOG = Logger.getInstance(EditInspectionToolsSettingsAction.class);

  private EditInspectionToolsSettingsAction() {
  }

  public static void editToolSettings(Project project, InspectionProfileImpl profile, String shortName) {
    LOG.info("Inspection settings of " + shortName + " in " + profile.getName() + " requested; the stand-in host shows no dialogs");
  }
}
