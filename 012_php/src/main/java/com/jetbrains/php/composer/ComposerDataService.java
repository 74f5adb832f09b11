package com.jetbrains.php.composer;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the project's Composer settings: the path of the main composer.json and whether the
 * project settings are synchronized with it. Listeners hear of changes to both; background work
 * about Composer config ends when the service is disposed.
 */
@Service(Service.Level.PROJECT)
public final class ComposerDataService implements Disposable {
  /**
   * Whether the project settings follow composer.json: not yet decided, synchronized, or not.
   */
  public enum SynchronizationState {NOT_INITIALIZED, SYNCHRONIZE, DONT_SYNCHRONIZE}

  public interface SynchronizationInitListener {
    void synchronizationStateChanged(@NotNull SynchronizationState newState);
  }

  private final List<ComposerConfigListener> myConfigListeners = new CopyOnWriteArrayList<>();
  private final List<SynchronizationInitListener> mySyncListeners = new CopyOnWriteArrayList<>();
  private volatile @Nullable String myConfigPath;
  private volatile SynchronizationState mySynchronizationState = SynchronizationState.NOT_INITIALIZED;

  public static ComposerDataService getInstance(@NotNull Project project) {
    return project.getService(ComposerDataService.class);
  }

  public @Nullable String getConfigPath() {
    return myConfigPath;
  }

  /**
   * Sets the main config path; listeners hear of it only when it differs from the old one.
   */
  public void setConfigPath(@Nullable String configPath) {
    String oldPath = myConfigPath;
    myConfigPath = configPath;
    if (Objects.equals(oldPath, configPath)) return;
    boolean wellConfigured = isConfigWellConfigured();
    for (ComposerConfigListener listener : myConfigListeners) {
      listener.configPathChanged(oldPath, configPath, wellConfigured);
    }
  }

  /**
   * True when the main config path names an existing composer.json file.
   */
  public boolean isConfigWellConfigured() {
    String path = myConfigPath;
    VirtualFile file = path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
    return file != null && !file.isDirectory();
  }

  public @NotNull SynchronizationState getSynchronizationState() {
    return mySynchronizationState;
  }

  public void setSynchronizationState(@NotNull SynchronizationState state) {
    if (mySynchronizationState == state) return;
    mySynchronizationState = state;
    for (SynchronizationInitListener listener : mySyncListeners) {
      listener.synchronizationStateChanged(state);
    }
  }

  public void addConfigListener(@NotNull ComposerConfigListener listener) {
    myConfigListeners.add(listener);
  }

  public void addSynchronizationInitListener(@NotNull SynchronizationInitListener listener) {
    mySyncListeners.add(listener);
  }

  /**
   * Work tied to the service ends with it; the listeners are dropped.
   */
  @Override
  public void dispose() {
    myConfigListeners.clear();
    mySyncListeners.clear();
  }
}
