/*
 * Holds one project-wide flag: a composer.json change raises it, and a later lock change lowers
 * it.
 */
package com.jetbrains.php.composer.json;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.composer.actions.update.ComposerConfigFileListener;

import org.jetbrains.annotations.NotNull;

/**
 * Suggests running "composer install" once composer.json has changed and until composer.lock
 * follows.
 */
@Service(Service.Level.PROJECT)
public class ComposerInstallNotifier implements ComposerConfigFileListener {
  private volatile boolean myInstallSuggested;

  public static ComposerInstallNotifier getInstance(@NotNull Project project) {
    return project.getService(ComposerInstallNotifier.class);
  }

  public boolean isInstallSuggested() {
    return myInstallSuggested;
  }

  @Override
  public void composerJsonChanged() {
    myInstallSuggested = true;
  }

  @Override
  public void composerLockChanged(boolean initial) {
    // The report made once at project open leaves the flag as it is, so only a lock change after
    // that clears a suggestion.
    if (!initial) myInstallSuggested = false;
  }
}
