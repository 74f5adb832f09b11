/*
 * Keeps one instance per composer.json path per project in the project-level Instances service.
 * Each instance holds that config's required packages as read through ComposerPackagesReader. Both
 * listener callbacks reload the map, and readers get whichever map was stored last.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The packages one composer.json requires, whose available versions are offered for update;
 * re-read whenever the config changes.
 */
public final class ComposerAvailablePackageVersionsService implements ComposerConfigFileListener {
  private final VirtualFile myConfig;
  /**
   * Empty until the first callback; each reload replaces the whole map, so a reader always sees
   * one complete, immutable map.
   */
  private volatile Map<String, String> myRequiredPackages = Map.of();

  private ComposerAvailablePackageVersionsService(@NotNull VirtualFile config) {
    myConfig = config;
  }

  public static @NotNull ComposerAvailablePackageVersionsService getInstance(@NotNull Project project, @NotNull VirtualFile config) {
    // computeIfAbsent on the concurrent map creates at most one instance per path, which all
    // callers then share.
    return project.getService(Instances.class).myServices.computeIfAbsent(config.getPath(), p -> new ComposerAvailablePackageVersionsService(config));
  }

  public static @NotNull Collection<ComposerAvailablePackageVersionsService> getAllInstances(@NotNull Project project) {
    // A copy, so the returned collection does not change as instances are added later.
    return List.copyOf(project.getService(Instances.class).myServices.values());
  }

  /**
   * Package name to the version constraint composer.json gives.
   */
  public @NotNull Map<String, String> getRequiredPackages() {
    return myRequiredPackages;
  }

  @Override
  public void composerConfigInitialized() {
    reload();
  }

  @Override
  public void composerJsonChanged() {
    reload();
  }

  private void reload() {
    // Map.copyOf throws on null keys or values.
    myRequiredPackages = Map.copyOf(ComposerPackagesReader.requiredPackages(ComposerPackagesReader.readObject(myConfig)));
  }

  @Service(Service.Level.PROJECT)
  static final class Instances {
    final Map<String, ComposerAvailablePackageVersionsService> myServices = new ConcurrentHashMap<>();
  }
}
