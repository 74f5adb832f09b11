// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Shows an editor's highlighting state; the stand-in host draws nothing. */
public class TrafficLightRenderer {
  private final Project project;
  private final Editor editor;

  public TrafficLightRenderer(Project project, Editor editor) {
    this.project = project;
    this.editor = editor;
  }

  public Project getProject() {
    return project;
  }

  public Editor getEditor() {
    return editor;
  }
}
