/*
 * Records, for each config path, the PHPUnit version constraint its composer.json requires,
 * preferring require-dev over require. parse extracts the constraint, updateConfig stores or
 * removes it, and getPhpUnitVersion answers from that map. A config therefore has an answer only
 * after it has been applied.
 */
package com.jetbrains.php.testFramework;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.configData.ComposerConfigClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the PHPUnit version each composer.json requires, for running its tests.
 */
public final class PhpTestFrameworkComposerConfig implements ComposerConfigClient<String> {
  private static final String PHPUNIT_PACKAGE = "phpunit/phpunit";
  /** Config path to the PHPUnit version constraint. */
  private final Map<String, String> myVersions = new ConcurrentHashMap<>();

  /**
   * The PHPUnit version constraint of "require-dev", or else of "require".
   */
  @Override
  public @Nullable String parse(@Nullable JsonElement element) {
    if (element == null || !element.isJsonObject()) return null;
    // require-dev is tried first, so a config asking for ^9 under require and ^10 under
    // require-dev gives ^10.
    for (String section : new String[]{"require-dev", "require"}) {
      JsonElement packages = element.getAsJsonObject().get(section);
      if (packages != null && packages.isJsonObject() && ((JsonObject)packages).has(PHPUNIT_PACKAGE)) {
        return ((JsonObject)packages).get(PHPUNIT_PACKAGE).getAsString();
      }
    }
    return null;
  }

  @Override
  public void updateConfig(@NotNull Project project, @NotNull VirtualFile config, @Nullable String data, boolean initialized) {
    if (data == null) {
      // A config that no longer names PHPUnit loses its entry, so getPhpUnitVersion then returns
      // null for it.
      myVersions.remove(config.getPath());
    }
    else {
      myVersions.put(config.getPath(), data);
    }
  }

  public @Nullable String getPhpUnitVersion(@NotNull VirtualFile config) {
    return myVersions.get(config.getPath());
  }
}
