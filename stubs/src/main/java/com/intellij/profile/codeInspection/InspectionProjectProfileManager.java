// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** The inspection profile of a project. */
@Service(Service.Level.PROJECT)
public final class InspectionProjectProfileManager {
  private final Project project;

  public InspectionProjectProfileManager(Project project) {
    this.project = project;
  }

  public static InspectionProjectProfileManager getInstance(Project project) {
    return project.getService(InspectionProjectProfileManager.class);
  }

  public InspectionProfileImpl getCurrentProfile() {
    return InspectionProfileManager.getInstance(project).getCurrentProfile();
  }
}
