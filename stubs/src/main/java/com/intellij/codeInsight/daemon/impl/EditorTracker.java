// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The editors of a project the user sees; setting them tells the project's EditorTrackerListener subscribers. */
public final class EditorTracker {
  private static final Map<Project, EditorTracker> ourTrackers = new ConcurrentHashMap<>();
  private final Project myProject;
  private volatile List<Editor> myActiveEditors = List.of();

  private EditorTracker(Project project) {
    myProject = project;
  }

  public static EditorTracker getInstance(Project project) {
    return ourTrackers.computeIfAbsent(project, EditorTracker::new);
  }

  public List<Editor> getActiveEditors() {
    return myActiveEditors;
  }

  public void setActiveEditors(List<? extends Editor> editors) {
    myActiveEditors = List.copyOf(new ArrayList<>(editors));
    myProject.getMessageBus().syncPublisher(EditorTrackerListener.TOPIC).activeEditorsChanged(myActiveEditors);
  }
}
