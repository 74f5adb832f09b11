// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** The views files can be selected in: the registered select-in targets. */
@Service(Service.Level.PROJECT)
public final class SelectInManager {
  public SelectInManager(Project project) {
  }

  public static SelectInManager getInstance(Project project) {
    return project.getService(SelectInManager.class);
  }

  public List<SelectInTarget> getTargetList() {
    List<SelectInTarget> targets = new ArrayList<>();
    for (Object extension : PluginDescriptors.INSTANCE.extensions("com.intellij.selectInTarget")) targets.add((SelectInTarget)extension);
    return targets;
  }
}
