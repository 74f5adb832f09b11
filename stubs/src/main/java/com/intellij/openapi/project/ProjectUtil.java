// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  private ProjectUtil() {
  }

  public static com.intellij.openapi.roots.ModuleRootManager getRootManager(com.intellij.openapi.module.Module module) {
    return com.intellij.openapi.roots.ModuleRootManager.getInstance(module);
  }

  /** The project's folder, or null when it has none. */
  public static VirtualFile guessProjectDir(Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
  }
}
