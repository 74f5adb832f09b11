/*
 * Keeps, for each config, a map of package names to the versions its composer.lock records, and
 * rebuilds it when the config is initialized and on every lock change. Instances sit in a
 * project-level map keyed by config path. A reload reads the lock through ComposerPackagesReader
 * and swaps in an immutable copy, so readers see whichever map was last published.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.ComposerConfigUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The packages installed for one config, as its composer.lock records them; re-read whenever the
 * lock changes.
 */
public final class ComposerInstalledPackagesService implements ComposerConfigFileListener {
  private final VirtualFile myConfig;
  /**
   * Empty until the first reload; volatile, so a map published by a reload is seen whole on other
   * threads.
   */
  private volatile Map<String, String> myInstalledPackages = Map.of();

  private ComposerInstalledPackagesService(@NotNull VirtualFile config) {
    myConfig = config;
  }

  public static @NotNull ComposerInstalledPackagesService getInstance(@NotNull Project project, @NotNull VirtualFile config) {
    // Keyed by path, so lookups with different file objects for the same path share one instance,
    // created at most once by computeIfAbsent.
    return project.getService(Instances.class).myServices.computeIfAbsent(config.getPath(), p -> new ComposerInstalledPackagesService(config));
  }

  public static @NotNull Collection<ComposerInstalledPackagesService> getAllInstances(@NotNull Project project) {
    // A snapshot: configs requested afterwards are not in it.
    return List.copyOf(project.getService(Instances.class).myServices.values());
  }

  /**
   * Package name to installed version.
   */
  public @NotNull Map<String, String> getInstalledPackages() {
    return myInstalledPackages;
  }

  @Override
  public void composerConfigInitialized() {
    reload();
  }

  @Override
  public void composerLockChanged(boolean initial) {
    reload();
  }

  private void reload() {
    // A missing, invalid or unparsable lock gives a null object and so an empty map, which clears
    // the packages read before.
    myInstalledPackages = Map.copyOf(ComposerPackagesReader.lockedPackages(
      ComposerPackagesReader.readObject(ComposerConfigUtils.findLockFile(myConfig))));
  }

  @Service(Service.Level.PROJECT)
  static final class Instances {
    final Map<String, ComposerInstalledPackagesService> myServices = new ConcurrentHashMap<>();
  }
}
