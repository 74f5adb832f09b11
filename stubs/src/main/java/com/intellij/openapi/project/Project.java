// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  VirtualFile getBaseDir();

  String getLocationHash();

  boolean isOpen();

  boolean isInitialized();

  default boolean isDefault() {
    return false;
  }
}
