// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.ide.host.Registration;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which inspections are on: those plugin.xml registers as {@code localInspection}, as their registration says. */
public class InspectionProfileImpl {
  private final String name;
  private final Map<String, ToolsImpl> tools = new LinkedHashMap<>();

  public InspectionProfileImpl(String name) {
    this.name = name;
    for (Registration r : PluginDescriptors.INSTANCE.getRegistrations()) {
      if (!"com.intellij.localInspection".equals(r.getKind())) continue;
      String shortName = r.getAttributes().get("shortName");
      if (shortName != null) tools.put(shortName, new ToolsImpl(shortName, !"false".equals(r.getAttributes().get("enabledByDefault"))));
    }
  }

  public String getName() {
    return name;
  }

  /** The state of the inspection {@code shortName}; null when no plug-in registers it. */
  public ToolsImpl getToolsOrNull(String shortName, Project project) {
    return tools.get(shortName);
  }
}
