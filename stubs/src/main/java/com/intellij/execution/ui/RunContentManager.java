// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
/** The project service holding the open run tabs; they live in the Run tool window. */
public class RunContentManager {
  private final Project project;
  private final List<RunContentDescriptor> descriptors = new CopyOnWriteArrayList<>();
  private volatile RunContentDescriptor selected;

  public RunContentManager(Project project) {
    this.project = project;
  }

  public static RunContentManager getInstance(Project project) {
    return project.getService(RunContentManager.class);
  }

  public void addDescriptor(RunContentDescriptor descriptor) {
    descriptors.add(descriptor);
  }

  /** Closes the tab of [descriptor]; false when it was not open. */
  public boolean removeRunContent(com.intellij.execution.Executor executor, RunContentDescriptor descriptor) {
    return descriptors.remove(descriptor);
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return new ArrayList<>(descriptors);
  }

  public ToolWindow getToolWindowByDescriptor(RunContentDescriptor descriptor) {
    return descriptors.contains(descriptor) ? ToolWindowManager.getInstance(project).getToolWindow("Run") : null;
  }

  public void selectRunContent(RunContentDescriptor descriptor) {
    selected = descriptor;
  }

  public RunContentDescriptor getSelectedContent() {
    return selected;
  }
}
