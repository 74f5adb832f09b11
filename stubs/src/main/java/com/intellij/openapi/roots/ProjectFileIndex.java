// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Answers from the modules' content roots. */
public final class ProjectFileIndex {
  private final Project project;

  ProjectFileIndex(Project project) {
    this.project = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    return ProjectRootManager.getInstance(project).getFileIndex();
  }

  public Module getModuleForFile(VirtualFile file) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (isAncestor(root, file)) return module;
      }
    }
    return null;
  }

  /** The module of [file]; with [honorExclusion], none for a file in an excluded folder. */
  public Module getModuleForFile(VirtualFile file, boolean honorExclusion) {
    return honorExclusion && isExcluded(file) ? null : getModuleForFile(file);
  }

  public boolean isInContent(VirtualFile file) {
    return getModuleForFile(file) != null;
  }

  /** Whether [file] lies in an excluded folder of a content root. */
  public boolean isExcluded(VirtualFile file) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        for (VirtualFile excluded : entry.getExcludeFolderFiles()) {
          if (isAncestor(excluded, file)) return true;
        }
      }
    }
    return false;
  }

  private static boolean isAncestor(VirtualFile ancestor, VirtualFile file) {
    String root = ancestor.getPath();
    String path = file.getPath();
    return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
  }
}
