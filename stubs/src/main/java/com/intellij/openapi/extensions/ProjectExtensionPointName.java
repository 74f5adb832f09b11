// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.extensions;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** A project-level extension point: the extensions registered for it in plugin.xml files. */
public final class ProjectExtensionPointName<T> {
  private final String name;

  public ProjectExtensionPointName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @SuppressWarnings("unchecked")
  public List<T> getExtensions(Project project) {
    List<T> result = new ArrayList<>();
    for (Object extension : PluginDescriptors.extensions(name)) result.add((T)extension);
    return result;
  }
}
