package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads its part of each composer.json and applies it to the project.
 *
 * @param <T> the data the client reads; equal data means nothing changed
 */
public interface ComposerConfigClient<T> {
  ExtensionPointName<ComposerConfigClient<?>> EP_NAME = ExtensionPointName.create("com.jetbrains.php.composerConfigClient");

  /**
   * The client's part of the parsed config; null when the config is absent or has none.
   */
  @Nullable T parse(@Nullable JsonElement element);

  /**
   * Applies the data of one config; called on the first parse of each config and whenever its data
   * changes.
   */
  void updateConfig(@NotNull Project project, @NotNull VirtualFile config, @Nullable T data, boolean initialized);
}
