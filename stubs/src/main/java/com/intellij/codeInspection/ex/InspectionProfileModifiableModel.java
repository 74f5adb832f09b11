// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.openapi.project.Project;

/** Changes to a profile, applied when the modifying block ends. */
public class InspectionProfileModifiableModel {
  private final InspectionProfileImpl profile;

  InspectionProfileModifiableModel(InspectionProfileImpl profile) {
    this.profile = profile;
  }

  public void setToolEnabled(String shortName, boolean enabled, Project project) {
    ToolsImpl tools = profile.getToolsOrNull(shortName, project);
    if (tools == null) return;
    tools.setEnabled(enabled);
    project.getMessageBus().syncPublisher(com.intellij.profile.ProfileChangeAdapter.TOPIC).profileChanged(profile);
  }
}
