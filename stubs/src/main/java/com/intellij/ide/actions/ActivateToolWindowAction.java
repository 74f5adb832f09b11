// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

/** Shows and activates the tool window with the given id. */
public class ActivateToolWindowAction extends DumbAwareAction {
  private final String toolWindowId;

  protected ActivateToolWindowAction(String toolWindowId) {
    super(toolWindowId);
    this.toolWindowId = toolWindowId;
  }

  public String getToolWindowId() {
    return toolWindowId;
  }

  @Override
  public void update(AnActionEvent e) {
    Project project = e.getProject();
    e.getPresentation().setEnabled(project != null && ToolWindowManager.getInstance(project).getToolWindow(toolWindowId) != null);
    // The stub shows the id, where the platform shows the window's title.
    e.getPresentation().setText(toolWindowId);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(toolWindowId);
    // The stub only activates, while the platform hides an already active window.
    if (toolWindow != null) toolWindow.activate(null);
  }
}
