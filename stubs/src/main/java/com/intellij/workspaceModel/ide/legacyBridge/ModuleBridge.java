// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.workspaceModel.ide.legacyBridge;

import com.intellij.platform.workspace.jps.entities.ModuleId;

/** A module backed by a module entity. */
public interface ModuleBridge {
  ModuleId getModuleEntityId();
}
