/*
 * Keeps one ComposerLibraryService per config path in a project-level map. A service is created on
 * first request and is never removed here.
 */
package com.jetbrains.php.composer.lib;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Creates one {@link ComposerLibraryService} per config of the project.
 */
@Service(Service.Level.PROJECT)
public final class ComposerLibraryServiceFactory {
  private final Map<String, ComposerLibraryService> myServices = new ConcurrentHashMap<>();

  public static @NotNull ComposerLibraryService getInstance(@NotNull Project project, @NotNull VirtualFile config) {
    // Lookup is by path, so different file objects for the same path share one service.
    return project.getService(ComposerLibraryServiceFactory.class).myServices
      .computeIfAbsent(config.getPath(), p -> new ComposerLibraryService(config));
  }
}
