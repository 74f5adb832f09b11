// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** The inspection profile a project uses. */
@Service(Service.Level.PROJECT)
public final class InspectionProfileManager {
  private final InspectionProfileImpl currentProfile = new InspectionProfileImpl("Project Default");

  public InspectionProfileManager(Project project) {
  }

  public static InspectionProfileManager getInstance(Project project) {
    return project.getService(InspectionProfileManager.class);
  }

  public InspectionProfileImpl getCurrentProfile() {
    return currentProfile;
  }
}
