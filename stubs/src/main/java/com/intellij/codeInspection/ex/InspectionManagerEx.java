// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The inspection runs of a project: global runs register while they go on. */
public final class InspectionManagerEx {
  private static final Map<Project, InspectionManagerEx> ourManagers = new ConcurrentHashMap<>();
  private final Set<GlobalInspectionContext> myRunningContexts = ConcurrentHashMap.newKeySet();

  public static InspectionManagerEx getInstance(Project project) {
    return ourManagers.computeIfAbsent(project, p -> new InspectionManagerEx());
  }

  public Set<GlobalInspectionContext> getRunningContexts() {
    return myRunningContexts;
  }
}
