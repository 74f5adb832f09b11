/*
 * Turns composer.json and composer.lock files into JSON objects, and those objects into sorted
 * name-to-version maps. readObject gives null for anything that is not a readable JSON object, and
 * both map builders treat that null as an empty result, so callers can chain the two calls without
 * checks.
 */
package com.jetbrains.php.composer.actions.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerConfigUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads package names and versions from composer.json sections and composer.lock package lists.
 */
final class ComposerPackagesReader {
  private static final Logger LOG = Logger.getInstance(ComposerPackagesReader.class);

  private ComposerPackagesReader() {
  }

  static @Nullable JsonObject readObject(@Nullable VirtualFile file) {
    // A file deleted since it was found is invalid and is treated like an absent one.
    if (file == null || !file.isValid()) return null;
    try {
      JsonElement element = ComposerConfigUtils.parseJson(file);
      // A top-level array or primitive is not a config, so it also gives null.
      return element.isJsonObject() ? element.getAsJsonObject() : null;
    }
    catch (IOException | JsonParseException e) {
      // Read and parse failures are logged only at debug level and reported as null.
      LOG.debug("Cannot read " + file.getPath(), e);
      return null;
    }
  }

  /**
   * Name to version constraint of the "require" and "require-dev" sections.
   */
  static @NotNull Map<String, String> requiredPackages(@Nullable JsonObject config) {
    Map<String, String> result = new TreeMap<>();
    if (config == null) return result;
    // Both sections fill one map, so a package named in both keeps its require-dev constraint,
    // because that section is put last.
    for (String section : new String[]{"require", "require-dev"}) {
      JsonElement packages = config.get(section);
      if (packages == null || !packages.isJsonObject()) continue;
      packages.getAsJsonObject().entrySet().forEach(e -> result.put(e.getKey(), e.getValue().getAsString()));
    }
    return result;
  }

  /**
   * Name to version of the "packages" and "packages-dev" lists of a lock file.
   */
  static @NotNull Map<String, String> lockedPackages(@Nullable JsonObject lock) {
    Map<String, String> result = new TreeMap<>();
    if (lock == null) return result;
    for (String section : new String[]{"packages", "packages-dev"}) {
      JsonElement packages = lock.get(section);
      if (packages == null || !packages.isJsonArray()) continue;
      for (JsonElement element : packages.getAsJsonArray()) {
        if (!element.isJsonObject()) continue;
        JsonObject aPackage = element.getAsJsonObject();
        // Entries without a name or a version are skipped; a package in both lists keeps its
        // packages-dev version.
        if (aPackage.has("name") && aPackage.has("version")) {
          result.put(aPackage.get("name").getAsString(), aPackage.get("version").getAsString());
        }
      }
    }
    return result;
  }
}
