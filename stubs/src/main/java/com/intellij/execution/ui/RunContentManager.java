// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
/** The project service holding the open run tabs, each a content of the tool window it was opened in. */
public class RunContentManager {
  private final Project project;
  private final Map<RunContentDescriptor, ToolWindow> toolWindows = Collections.synchronizedMap(new LinkedHashMap<>());
  private volatile RunContentDescriptor selected;

  public RunContentManager(Project project) {
    this.project = project;
  }

  public static RunContentManager getInstance(Project project) {
    return project.getService(RunContentManager.class);
  }

  /** Opens the tab of [descriptor] in the tool window [toolWindowId], else (null or unknown) in the host's Run tool window. */
  public void addDescriptor(RunContentDescriptor descriptor, String toolWindowId) {
    ToolWindowManager manager = ToolWindowManager.getInstance(project);
    ToolWindow toolWindow = toolWindowId == null ? null : manager.getToolWindow(toolWindowId);
    if (toolWindow == null) toolWindow = manager.getToolWindow(ToolWindowId.RUN);
    ExecutionConsole console = descriptor.getExecutionConsole();
    Content content = ContentFactory.getInstance().createContent(console == null ? null : console.getComponent(), descriptor.getDisplayName(), false);
    content.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, descriptor);
    toolWindows.put(descriptor, toolWindow);
    toolWindow.getContentManager().addContent(content);
  }

  /** Closes the tab of [descriptor]; false when it was not open. */
  public boolean removeRunContent(com.intellij.execution.Executor executor, RunContentDescriptor descriptor) {
    ToolWindow toolWindow = toolWindows.remove(descriptor);
    if (toolWindow == null) return false;
    Content content = content(toolWindow, descriptor);
    if (content != null) toolWindow.getContentManager().removeContent(content, true);
    return true;
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    synchronized (toolWindows) {
      return new ArrayList<>(toolWindows.keySet());
    }
  }

  public ToolWindow getToolWindowByDescriptor(RunContentDescriptor descriptor) {
    return toolWindows.get(descriptor);
  }

  /** Selects the tab of [descriptor] in its tool window. */
  public void selectRunContent(RunContentDescriptor descriptor) {
    selected = descriptor;
    ToolWindow toolWindow = toolWindows.get(descriptor);
    if (toolWindow != null) toolWindow.getContentManager().setSelectedContent(content(toolWindow, descriptor));
  }

  public RunContentDescriptor getSelectedContent() {
    return selected;
  }

  private static Content content(ToolWindow toolWindow, RunContentDescriptor descriptor) {
    for (Content content : toolWindow.getContentManager().getContents()) {
      if (content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY) == descriptor) return content;
    }
    return null;
  }
}
