/*
 * Reads the PSR-0 and PSR-4 entries of a composer.json's autoload and autoload-dev sections into a
 * sorted map from relative folder to test flag. It then adds each existing folder as a source or
 * test source folder of the module that holds the config. parse normalises folder strings, so
 * configs that differ only in slashes give equal maps and the wrapping listener can skip them.
 * updateConfig edits a modifiable root model, commits it in a write action and disposes it in
 * every case.
 */
package com.jetbrains.php.roots;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.configData.ComposerConfigClient;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marks the PSR-0 and PSR-4 autoload folders of composer.json as source folders, and those of
 * autoload-dev as test source folders. Folders are only added here; they are cleared before a
 * changed PSR section is applied again.
 */
public final class PhpPsrComposerConfig implements ComposerConfigClient<Map<String, Boolean>> {
  private static final String[] PSR_KEYS = {"psr-0", "psr-4"};

  /**
   * Folder path relative to the config's directory, to whether it holds tests.
   */
  @Override
  public @Nullable Map<String, Boolean> parse(@Nullable JsonElement element) {
    if (element == null || !element.isJsonObject()) return null;
    Map<String, Boolean> folders = new TreeMap<>();
    // autoload is read first, so through putIfAbsent a folder listed in both sections keeps the
    // non-test flag.
    collectFolders(element.getAsJsonObject().get("autoload"), false, folders);
    collectFolders(element.getAsJsonObject().get("autoload-dev"), true, folders);
    // Null data means nothing to apply, so a config without PSR folders gives null rather than an
    // empty map.
    return folders.isEmpty() ? null : folders;
  }

  private static void collectFolders(@Nullable JsonElement autoload, boolean isTest, Map<String, Boolean> folders) {
    if (autoload == null || !autoload.isJsonObject()) return;
    for (String key : PSR_KEYS) {
      JsonElement section = autoload.getAsJsonObject().get(key);
      if (section == null || !section.isJsonObject()) continue;
      for (Map.Entry<String, JsonElement> entry : ((JsonObject)section).entrySet()) {
        JsonElement paths = entry.getValue();
        // A namespace may map to one path or to an array of paths; both shapes end in addFolder.
        if (paths.isJsonArray()) {
          paths.getAsJsonArray().forEach(path -> addFolder(path, isTest, folders));
        }
        else {
          addFolder(paths, isTest, folders);
        }
      }
    }
  }

  private static void addFolder(JsonElement path, boolean isTest, Map<String, Boolean> folders) {
    // Objects and arrays nested in a path list are ignored.
    if (!path.isJsonPrimitive()) return;
    // Backslashes become slashes and trailing slashes are cut, so src\ and src/ both give src; an
    // empty path gives ".", the config's own directory.
    String folder = path.getAsString().replace('\\', '/');
    while (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
    folders.putIfAbsent(folder.isEmpty() ? "." : folder, isTest);
  }

  @Override
  public void updateConfig(@NotNull Project project, @NotNull VirtualFile config, @Nullable Map<String, Boolean> data, boolean initialized) {
    VirtualFile dir = config.getParent();
    Module module = getModule(project, config.getPath());
    if (data == null || dir == null || module == null) return;
    ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
    try {
      for (Map.Entry<String, Boolean> entry : data.entrySet()) {
        // Folders that are named but missing on disk are skipped in this call.
        VirtualFile folder = dir.findFileByRelativePath(entry.getKey());
        if (folder == null || !folder.isDirectory()) continue;
        // The folder goes under the first content entry that contains it or equals it; a folder
        // outside every content entry is left alone.
        ContentEntry contentEntry = Arrays.stream(model.getContentEntries())
          .filter(e -> VfsUtilCore.isAncestor(e.getFile(), folder, false)).findFirst().orElse(null);
        if (contentEntry == null ||
            Arrays.stream(contentEntry.getSourceFolders()).map(SourceFolder::getUrl).anyMatch(folder.getUrl()::equals)) {
          continue;
        }
        contentEntry.addSourceFolder(folder, entry.getValue());
      }
      // Root model changes must be committed inside a write action.
      WriteAction.run(model::commit);
    }
    finally {
      // A committed model is already disposed, so this releases the model only when an exception
      // stopped the loop or the commit.
      if (!model.isDisposed()) model.dispose();
    }
  }

  /**
   * The module whose content holds the config.
   */
  public static @Nullable Module getModule(@NotNull Project project, @NotNull String configPath) {
    // The config is looked up by path, so a path with no file gives null, and so does a file
    // outside every module.
    VirtualFile config = LocalFileSystem.getInstance().findFileByPath(configPath);
    return config != null ? ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(config) : null;
  }
}
