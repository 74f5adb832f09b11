// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives the project's single file index, and its content roots by collecting each module's content
 * roots in module order.
 */
@Service(Service.Level.PROJECT)
public final class ProjectRootManager {
  private final Project project;
  private final ProjectFileIndex fileIndex;

  public ProjectRootManager(Project project) {
    this.project = project;
    this.fileIndex = new ProjectFileIndex(project);
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public ProjectFileIndex getFileIndex() {
    return fileIndex;
  }

  public VirtualFile[] getContentRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      Collections.addAll(roots, ModuleRootManager.getInstance(module).getContentRoots());
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
