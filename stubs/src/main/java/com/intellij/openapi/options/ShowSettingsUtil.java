// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Opens the settings dialog; the stand-in host has no dialogs, so the request is only logged. */
public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();
  private static final Logger LOG = Logger.getInstance(ShowSettingsUtil.class);

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  public void showSettingsDialog(Project project, Class<? extends Configurable> configurableClass) {
    LOG.info("Settings dialog requested at " + configurableClass.getName() + "; the stand-in host shows no dialogs");
  }

  public void showSettingsDialog(Project project, String nameToSelect) {
    LOG.info("Settings dialog requested at '" + nameToSelect + "'; the stand-in host shows no dialogs");
  }
}
