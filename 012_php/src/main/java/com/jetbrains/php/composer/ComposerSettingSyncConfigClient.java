package com.jetbrains.php.composer;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether project settings follow composer.json.
 */
public final class ComposerSettingSyncConfigClient {
  private ComposerSettingSyncConfigClient() {
  }

  /**
   * A project whose synchronization is still undecided starts synchronizing with its well
   * configured composer.json.
   */
  public static void initOrSuggestSync(@NotNull Project project) {
    ComposerDataService service = ComposerDataService.getInstance(project);
    if (service.isConfigWellConfigured() &&
        service.getSynchronizationState() == ComposerDataService.SynchronizationState.NOT_INITIALIZED) {
      service.setSynchronizationState(ComposerDataService.SynchronizationState.SYNCHRONIZE);
    }
  }
}
