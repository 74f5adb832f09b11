// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.UserDataHolderBase;

/** A module of a project: a name and its roots. */
public class Module extends UserDataHolderBase implements com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge {
  private final String name;
  private final Project project;
  private final ModuleRootManager rootManager;

  public Module(String name, Project project) {
    this.name = name;
    this.project = project;
    this.rootManager = new ModuleRootManager(this);
  }

  public String getName() {
    return name;
  }

  public Project getProject() {
    return project;
  }

  /** Used by {@link ModuleRootManager#getInstance}. */
  public ModuleRootManager getRootManager() {
    return rootManager;
  }

  /** A module lives as long as its project. */
  public boolean isDisposed() {
    return project.isDisposed();
  }

  /** The id of the module's entity in the workspace model: its name. */
  @Override
  public com.intellij.platform.workspace.jps.entities.ModuleId getModuleEntityId() {
    return new com.intellij.platform.workspace.jps.entities.ModuleId(name);
  }

  @Override
  public String toString() {
    return "Module(" + name + ")";
  }
}
