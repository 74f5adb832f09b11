package com.jetbrains.php.composer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reading composer.json files and finding their composer.lock.
 */
public final class ComposerConfigUtils {
  public static final String CONFIG_DEFAULT_FILENAME = "composer.json";
  public static final String LOCK_DEFAULT_FILENAME = "composer.lock";

  private ComposerConfigUtils() {
  }

  /**
   * Parses the file's text as JSON.
   *
   * @throws JsonParseException when the text is not JSON
   */
  public static @NotNull JsonElement parseJson(@NotNull VirtualFile file) throws IOException, JsonParseException {
    return JsonParser.parseString(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
  }

  /**
   * The composer.lock beside the config, or null when there is none.
   */
  public static @Nullable VirtualFile findLockFile(@NotNull VirtualFile config) {
    VirtualFile dir = config.getParent();
    VirtualFile lock = dir != null ? dir.findChild(LOCK_DEFAULT_FILENAME) : null;
    return lock != null && !lock.isDirectory() ? lock : null;
  }
}
