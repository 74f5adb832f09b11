package com.jetbrains.php.composer;

import com.intellij.openapi.util.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared settings of the Composer support.
 */
public final class ComposerUtils {
  /**
   * Runs config parsing and client updates one at a time, in the order they were asked for.
   */
  public static final ExecutorService COMPOSER_CONFIG_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "Composer config");
    thread.setDaemon(true);
    return thread;
  });

  private ComposerUtils() {
  }

  /**
   * Whether config files are watched by an async file listener rather than a synchronous one.
   */
  public static boolean isAsyncComposerFileListenerEnabled() {
    return Registry.is("php.composer.async.file.listener");
  }
}
