// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JFrame;

/** The frames of open projects; the stand-in host's start shows tool windows in frames of their own, so none here. */
public class WindowManager {
  private static final WindowManager INSTANCE = new WindowManager();
  private static final Key<JFrame> FRAME_KEY = Key.create("project frame");

  public static WindowManager getInstance() {
    return INSTANCE;
  }

  public JFrame getFrame(Project project) {
    return project == null ? null : project.getUserData(FRAME_KEY);
  }
}
