// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public Component getFocusOwner() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
  }
}
