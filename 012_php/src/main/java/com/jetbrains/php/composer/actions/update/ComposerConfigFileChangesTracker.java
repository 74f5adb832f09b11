/*
 * Tracks edits, deletions and creations of Composer config files and their lock files, and tells
 * the matching config file listeners. One registration holds two listeners that feed the same
 * handlers: an async VFS listener that gathers work in prepareChange and runs it after the change,
 * and a synchronous VirtualFileListener. A config-to-lock map decides which files count as lock
 * files; it is filled once the project has opened and updated when locks are created or deleted.
 * Listening runs only while the config manager reports config paths, and this is re-checked at
 * sync init, on config path changes, at startup and when a config is deleted.
 */
package com.jetbrains.php.composer.actions.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAwareRunnable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigListener;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerFileListenerRegistration;
import com.jetbrains.php.composer.configData.ComposerConfigManager;
import com.jetbrains.php.composer.json.ComposerInstallNotifier;
import com.jetbrains.php.composer.lib.ComposerLibraryStartupActivityKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerConfigFileChangesTracker implements Disposable {

  private final ComposerFileListenerRegistration myFileListenerRegistration;
  /**
   * Several configs may share one lock, so lookups by value return a list of configs. Every access
   * in this class synchronizes on this map.
   */
  private final BidirectionalMap<VirtualFile, VirtualFile> myComposerLocks = new BidirectionalMap<>(); // key - config; value - lock

  public ComposerConfigFileChangesTracker(@NotNull Project project) {
    // Runs off the VFS write; prepareChange returns the work to apply after the change, or null
    // when there is nothing to do.
    var fileListener = (AsyncFileListener)(List<? extends VFileEvent> events) -> {
      return prepareChange(project, events);
    };
    // Handles the same cases as prepareChange, but fileDeleted also accepts configs known only
    // through the lock map, via isTrackedConfig.
    var syncFileListener = new VirtualFileListener() {
      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        final VirtualFile file = event.getFile();
        if (ComposerConfigManager.getInstance(project).isConfigFile(file) || isTrackedConfig(file)) {
          composerJsonChanged(project, file, true);
        }
        if (isComposerLock(file)) {
          composerLockDeleted(project, file);
        }
      }

      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        final VirtualFile file = event.getFile();
        if (ComposerConfigManager.getInstance(project).isConfigFile(file)) {
          composerJsonChanged(project, file, false);
        }
        if (isComposerLock(file)) {
          composerLockChanged(project, file);
        }
      }

      @Override
      public void fileCreated(@NotNull VirtualFileEvent event) {
        // Creation is matched by file name alone; composerLockCreated then looks up the owning
        // config and ignores the lock if there is none.
        if ("composer.lock".equals(event.getFileName())) {
          composerLockCreated(project, event.getFile());
        }
      }
    };
    // Owned by this disposable; updateFileListeners starts and stops it.
    myFileListenerRegistration = new ComposerFileListenerRegistration(this, "Composer config file changes tracker registration", fileListener, syncFileListener);

    ComposerDataService dataService = ComposerDataService.getInstance(project);
    // On entering SYNCHRONIZE, the registration is re-checked and every listener from
    // getAllConfigListeners is told the config is initialized.
    dataService.addSynchronizationInitListener(newSyncState -> {
      if (newSyncState == ComposerDataService.SynchronizationState.SYNCHRONIZE) {
        updateFileListeners(project);
        for (ComposerConfigFileListener listener : getAllConfigListeners(project)) {
          listener.composerConfigInitialized();
        }
      }
    });
    dataService.addConfigListener(new ComposerConfigListener() {
      @Override
      public void configPathChanged(@Nullable String oldPath, @Nullable String newPath, boolean isWellConfigured) {
        // If the new path doesn't resolve to a local file, no listener is notified, but the
        // registration is still re-checked.
        VirtualFile newConfig = newPath != null ? LocalFileSystem.getInstance().findFileByPath(newPath) : null;
        if (newConfig != null) {
          for (ComposerConfigFileListener listener : getConfigListeners(project, newConfig)) {
            listener.composerConfigInitialized();
          }
        }
        updateFileListeners(project);
      }
    });

    // The lock map is filled before listening starts, so isComposerLock already knows existing
    // locks; each config's listeners first get composerLockChanged(true).
    StartupManager.getInstance(project).runAfterOpened((DumbAwareRunnable)() -> {
      initComposerLocks(project);
      for (VirtualFile config : ComposerConfigManager.getInstance(project).getAllConfigs()) {
        for (ComposerConfigFileListener listener : getConfigListeners(project, config)) {
          listener.composerLockChanged(true);
        }
      }

      updateFileListeners(project);
    });
  }

  private void updateFileListeners(@NotNull Project project) {
    boolean hasConfigPaths = ComposerConfigManager.getInstance(project).hasConfigPaths();
    if (hasConfigPaths) {
      myFileListenerRegistration.start();
    }
    else {
      myFileListenerRegistration.stop();
    }
  }

  private void initComposerLocks(@NotNull Project project) {
    for (VirtualFile config : ComposerConfigManager.getInstance(project).getAllConfigs()) {
      synchronized (myComposerLocks) {
        myComposerLocks.put(config, ComposerConfigUtils.findLockFile(config));
      }
    }
  }

  /**
   * Returns null when the registration is stopped, the project is disposed, or no event matters.
   * Files are classified against the lock map as it stands now, before the change.
   */
  private @Nullable AsyncFileListener.ChangeApplier prepareChange(@NotNull Project project, @NotNull List<? extends @NotNull VFileEvent> events) {
    if (!myFileListenerRegistration.isStarted() || project.isDisposed()) {
      return null;
    }

    final ComposerConfigManager configManager = ComposerConfigManager.getInstance(project);
    final LocalFileSystem localFileSystem = LocalFileSystem.getInstance();

    var actions = new ArrayList<Runnable>();
    for (VFileEvent event : events) {
      // Lets the platform cancel this preparation between events.
      ProgressManager.checkCanceled();

      // Only local file system events can match config or lock files.
      if (event.getFileSystem() != localFileSystem) {
        continue;
      }

      if (event instanceof VFileContentChangeEvent contentChangeEvent) {
        final var file = contentChangeEvent.getFile();
        if (configManager.isConfigFile(file)) {
          actions.add(() -> composerJsonChanged(project, file, false));
        }
        if (isComposerLock(file)) {
          actions.add(() -> composerLockChanged(project, file));
        }
      }
      else if (event instanceof VFileDeleteEvent deleteEvent) {
        final var file = deleteEvent.getFile();
        if (configManager.isConfigFile(file)) {
          actions.add(() -> composerJsonChanged(project, file, true));
        }
        if (isComposerLock(file)) {
          actions.add(() -> composerLockDeleted(project, file));
        }
      }
      else if (event instanceof VFileCreateEvent createEvent) {
        // The created file does not exist yet during preparation, so only the child name is
        // checked; getFile is read inside the action, after the change, and may be null.
        if ("composer.lock".equals(createEvent.getChildName())) {
          actions.add(() -> composerLockCreated(project, createEvent.getFile()));
        }
      }
    }

    if (actions.isEmpty()) return null;

    return new AsyncFileListener.ChangeApplier() {
      @Override
      public void afterVfsChange() {
        // Checked again because the registration may stop, or the project be disposed, between
        // preparation and apply.
        if (!myFileListenerRegistration.isStarted() || project.isDisposed()) return;
        for (var action : actions) {
          action.run();
        }
      }
    };
  }

  /**
   * Only locks already in the map count, so a new lock file is recognised only after
   * composerLockCreated has added it.
   */
  private boolean isComposerLock(@NotNull VirtualFile file) {
    synchronized (myComposerLocks) {
      return myComposerLocks.containsValue(file);
    }
  }

  /**
   * A config this tracker follows. The sync listener hears of a deletion only after it, when the
   * config manager no longer finds the file on disk.
   */
  private boolean isTrackedConfig(@NotNull VirtualFile file) {
    synchronized (myComposerLocks) {
      // Requires both the default config name and a map entry, so a deleted file is treated as a
      // config only if it was tracked.
      return ComposerConfigUtils.CONFIG_DEFAULT_FILENAME.equals(file.getName()) && myComposerLocks.containsKey(file);
    }
  }

  private void composerJsonChanged(@NotNull Project project, @NotNull VirtualFile file, boolean deleted) {
    // Re-checking first lets listening stop when the deleted config leaves no config paths.
    if (deleted) {
      // to turn off listeners of the removed config path
      updateFileListeners(project);
    }

    getConfigListeners(project, file).forEach(ComposerConfigFileListener::composerJsonChanged);
  }

  /**
   * The configs are copied under the lock so listeners run outside the synchronized block; a lock
   * with no configs is ignored.
   */
  private void composerLockChanged(@NotNull Project project, final @NotNull VirtualFile lockFile) {
    List<VirtualFile> configs;
    synchronized (myComposerLocks) {
      configs = myComposerLocks.getKeysByValue(lockFile);
      if (configs == null) return;
      configs = new ArrayList<>(configs);
    }

    for (VirtualFile config : configs) {
      getConfigListeners(project, config).forEach(l -> l.composerLockChanged(false));
    }
  }

  /**
   * Every config mapped to this lock loses its entry; for example, two configs sharing a lock are
   * both removed and both notified with false.
   */
  private void composerLockDeleted(@NotNull Project project, @NotNull VirtualFile lockFile) {
    List<VirtualFile> configs;
    synchronized (myComposerLocks) {
      configs = myComposerLocks.getKeysByValue(lockFile);
      if (configs == null) return;
      configs = new ArrayList<>(configs);
      for (VirtualFile config : configs) {
        myComposerLocks.remove(config);
      }
    }

    for (VirtualFile config : configs) {
      getConfigListeners(project, config).forEach(l -> l.composerLockChanged(false));
    }
  }

  /**
   * The first check skips the config lookup for a lock already in the map. The lookup runs outside
   * the lock, so the second check keeps the lock from being added twice if another caller added it
   * meanwhile.
   */
  private void composerLockCreated(@NotNull Project project, @Nullable VirtualFile lockFile) {
    if (lockFile == null) return;
    synchronized (myComposerLocks) {
      if (myComposerLocks.containsValue(lockFile)) return;
    }

    VirtualFile config = ComposerConfigManager.getInstance(project).getConfig(lockFile);
    if (config == null) return;

    synchronized (myComposerLocks) {
      if (myComposerLocks.containsValue(lockFile)) return;
      myComposerLocks.put(config, lockFile);
    }

    getConfigListeners(project, config).forEach(l -> l.composerLockChanged(false));
  }

  /**
   * Listeners for one config are gathered inside a read action.
   */
  private static Collection<ComposerConfigFileListener> getConfigListeners(@NotNull Project project, @Nullable VirtualFile context) {
    return ReadAction.compute(
      () -> ComposerLibraryStartupActivityKt.getConfigListeners(project, context)
    );
  }

  /**
   * Returns an empty list once the project is closed; null service instances are skipped.
   */
  private static Collection<ComposerConfigFileListener> getAllConfigListeners(@NotNull Project project) {
    ArrayList<ComposerConfigFileListener> result = new ArrayList<>();
    ReadAction.run(() -> {
      if (project.isOpen()) {
        ContainerUtil.addAllNotNull(result, ComposerInstalledPackagesService.getAllInstances(project));
        ContainerUtil.addAllNotNull(result, ComposerAvailablePackageVersionsService.getAllInstances(project));
        ContainerUtil.addIfNotNull(result, ComposerInstallNotifier.getInstance(project));
      }
    });
    return result;
  }

  @Override
  public void dispose() {
    // Disposal stops the registration, so neither listener does further work.
    myFileListenerRegistration.stop();
  }

  /**
   * Project-level service; one tracker per project.
   */
  public static ComposerConfigFileChangesTracker getInstance(@NotNull Project project) {
    return project.getService(ComposerConfigFileChangesTracker.class);
  }
}
