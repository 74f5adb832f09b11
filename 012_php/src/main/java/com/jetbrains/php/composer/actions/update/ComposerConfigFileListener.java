package com.jetbrains.php.composer.actions.update;

/**
 * Told of changes to one config's composer.json and composer.lock.
 */
public interface ComposerConfigFileListener {
  default void composerConfigInitialized() {
  }

  default void composerJsonChanged() {
  }

  /**
   * @param initial true for the report made once when the project opens
   */
  default void composerLockChanged(boolean initial) {
  }
}
