// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.toolWindow;

import com.intellij.openapi.wm.ToolWindowAnchor;

import javax.swing.JPanel;

/** The stripe of tool window buttons on one side of a project frame. */
public class ToolWindowToolbar extends JPanel {
  private final ToolWindowAnchor anchor;

  public ToolWindowToolbar(ToolWindowAnchor anchor) {
    this.anchor = anchor;
  }

  public ToolWindowAnchor getAnchor() {
    return anchor;
  }
}
