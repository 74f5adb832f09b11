/*
 * Finds the project's composer.json files. The main one comes from the path in the Composer
 * settings or, when no path is set, from the project base directory; the rest come from a
 * recursive scan of the content roots. Every query walks the file tree again, so the results
 * follow the current files, but isConfigFile and getConfig each cost a full scan. A lock file is
 * matched to a config through its directory.
 */
package com.jetbrains.php.composer.configData;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the project's composer.json files: the main one, set in the Composer settings or else at
 * the project root, and every other composer.json in the project content outside vendor folders.
 */
@Service(Service.Level.PROJECT)
public final class ComposerConfigManager {
  /**
   * Folders with these names, or with a name that starts with a dot, are not searched.
   */
  private static final Set<String> SKIPPED_DIRECTORIES = Set.of("vendor", "node_modules");
  private final Project myProject;

  public ComposerConfigManager(@NotNull Project project) {
    myProject = project;
  }

  public static ComposerConfigManager getInstance(@NotNull Project project) {
    return project.getService(ComposerConfigManager.class);
  }

  public @Nullable String getMainConfigPath() {
    VirtualFile config = getMainConfig();
    // When the settings path names no existing file, that path is still returned; the result is
    // null only when no path is set and the base directory has no composer.json.
    return config != null ? config.getPath() : ComposerDataService.getInstance(myProject).getConfigPath();
  }

  public @Nullable VirtualFile getMainConfig() {
    String path = ComposerDataService.getInstance(myProject).getConfigPath();
    // A set path wins outright: if it names nothing or names a directory, the base directory is
    // not tried.
    if (path != null) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      return file != null && !file.isDirectory() ? file : null;
    }
    VirtualFile baseDir = myProject.getBaseDir();
    VirtualFile config = baseDir != null ? baseDir.findChild(ComposerConfigUtils.CONFIG_DEFAULT_FILENAME) : null;
    return config != null && !config.isDirectory() ? config : null;
  }

  /**
   * The main config first, then the others in path order.
   */
  public @NotNull List<VirtualFile> getAllConfigs() {
    // Insertion order keeps the main config first, and the set drops it when the scan meets it
    // again under a content root.
    Set<VirtualFile> result = new LinkedHashSet<>();
    VirtualFile main = getMainConfig();
    if (main != null) result.add(main);
    for (VirtualFile root : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      collectConfigs(root, result);
    }
    return List.copyOf(result);
  }

  private static void collectConfigs(@NotNull VirtualFile dir, @NotNull Set<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        // For example, vendor/x/composer.json and .idea/composer.json are never collected.
        if (!child.getName().startsWith(".") && !SKIPPED_DIRECTORIES.contains(child.getName())) collectConfigs(child, result);
      }
      else if (child.getName().equals(ComposerConfigUtils.CONFIG_DEFAULT_FILENAME)) {
        result.add(child);
      }
    }
  }

  public boolean hasConfigPaths() {
    return !getAllConfigs().isEmpty();
  }

  public boolean isConfigFile(@Nullable VirtualFile file) {
    // The file must also be among the current configs, so a composer.json inside vendor counts
    // only if it is the main config.
    return file != null && ComposerConfigUtils.CONFIG_DEFAULT_FILENAME.equals(file.getName()) && getAllConfigs().contains(file);
  }

  /**
   * The config a lock file belongs to: the composer.json beside it, when that is a config.
   */
  public @Nullable VirtualFile getConfig(@NotNull VirtualFile lockFile) {
    VirtualFile dir = lockFile.getParent();
    VirtualFile config = dir != null ? dir.findChild(ComposerConfigUtils.CONFIG_DEFAULT_FILENAME) : null;
    return isConfigFile(config) ? config : null;
  }
}
