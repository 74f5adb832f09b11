// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.ToolWindowImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project's tool windows, each created from its plugin.xml registration on first request. */
public class ToolWindowManager {
  private final Project project;
  private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();

  public ToolWindowManager(Project project) {
    this.project = project;
  }

  public static ToolWindowManager getInstance(Project project) {
    return project.getService(com.intellij.openapi.wm.ex.ToolWindowManagerEx.class);
  }

  /** The tool window registered under {@code id}, else the host's own Run or Terminal tool window for its id, else null. */
  public ToolWindow getToolWindow(String id) {
    ToolWindow existing = toolWindows.get(id);
    if (existing != null) return existing;
    synchronized (this) {
      existing = toolWindows.get(id);
      if (existing != null) return existing;
      Registration registration = null;
      for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
        if ("com.intellij.toolWindow".equals(r.getKind()) && id.equals(r.getId())) registration = r;
      }
      if (registration == null && !ToolWindowId.RUN.equals(id) && !"Terminal".equals(id)) return null;
      ToolWindowImpl toolWindow = new ToolWindowImpl(id, project);
      toolWindows.put(id, toolWindow);
      if (registration == null) return toolWindow;
      ToolWindowFactory factory = (ToolWindowFactory)PluginDescriptors.INSTANCE.extension(registration);
      factory.init(toolWindow);
      factory.createToolWindowContent(project, toolWindow);
      return toolWindow;
    }
  }
}
