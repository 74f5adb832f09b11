// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Schedules the completion popup; the stand-in host shows no popups, so the request is logged. */
public final class AutoPopupController {
  private static final Logger LOG = Logger.getInstance(AutoPopupController.class);
  private final Project project;

  private AutoPopupController(Project project) {
    this.project = project;
  }

  public static AutoPopupController getInstance(Project project) {
    return new AutoPopupController(project);
  }

  public void scheduleAutoPopup(Editor editor) {
    LOG.debug("completion popup requested in " + project);
  }
}
