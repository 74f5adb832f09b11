package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a {@link ComposerConfigClient} and remembers what it last read from each config, so the
 * client is told only of configs whose data changed.
 */
public final class ComposerConfigListener<T> {
  private final ComposerConfigClient<T> myClient;
  /** Config path to the data last applied; an empty Optional stands for null data. */
  private final Map<String, Optional<T>> myStates = new ConcurrentHashMap<>();

  public ComposerConfigListener(@NotNull ComposerConfigClient<T> client) {
    myClient = client;
  }

  public @NotNull ComposerConfigClient<T> getClient() {
    return myClient;
  }

  public boolean usesConfigClient(@NotNull ComposerConfigClient<?> client) {
    return myClient == client;
  }

  public boolean isClientInstanceOf(Class<?> @NotNull ... classes) {
    for (Class<?> aClass : classes) {
      if (aClass.isInstance(myClient)) return true;
    }
    return false;
  }

  /**
   * True when the element's data differs from what was last applied for the config.
   */
  public boolean wasUpdated(@Nullable JsonElement element, @NotNull VirtualFile config, @NotNull Project project) {
    Optional<T> state = myStates.get(config.getPath());
    return state == null || !Objects.equals(state.orElse(null), myClient.parse(element));
  }

  /**
   * Forgets what was applied for the config path, or for all configs when it is null, so the next
   * inform applies the data again.
   */
  public void reset(@Nullable String configPath) {
    if (configPath == null) {
      myStates.clear();
    }
    else {
      myStates.remove(configPath);
    }
  }

  /**
   * Parses the element and hands the data to the client when it is new for this config or when
   * the config is being initialized.
   */
  public void inform(@Nullable JsonElement element, @NotNull VirtualFile config, @NotNull Project project, boolean initialized) {
    T data = myClient.parse(element);
    Optional<T> old = myStates.put(config.getPath(), Optional.ofNullable(data));
    if (initialized || old == null || !Objects.equals(old.orElse(null), data)) {
      myClient.updateConfig(project, config, data, initialized);
    }
  }
}
