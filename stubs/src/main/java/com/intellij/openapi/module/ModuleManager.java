// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A project opened on a folder has one module, named after the project, whose content root is that folder. */
@Service(Service.Level.PROJECT)
public final class ModuleManager {
  private final Module[] modules;

  public ModuleManager(Project project) {
    Module module = new Module(project.getName(), project);
    VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null) module.getRootManager().addContentEntry(baseDir);
    modules = new Module[]{module};
  }

  public static ModuleManager getInstance(Project project) {
    return project.getService(ModuleManager.class);
  }

  public Module findModuleByName(String name) {
    for (Module module : modules) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }

  public Module[] getModules() {
    return modules.clone();
  }
}
