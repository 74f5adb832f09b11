package com.jetbrains.php.composer;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the path of the project's main composer.json changes.
 */
public interface ComposerConfigListener {
  void configPathChanged(@Nullable String oldPath, @Nullable String newPath, boolean isWellConfigured);
}
