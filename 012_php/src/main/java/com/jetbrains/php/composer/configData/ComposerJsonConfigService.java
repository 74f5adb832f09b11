/*
 * Keeps the project's registered composer config clients in step with its composer.json files.
 * Each extension-point client is wrapped in a listener, and every listener receives the parsed
 * JSON of a config at startup, when a config path changes, when synchronization is switched on,
 * and when a config's content changes. If the PSR part of a config changed, the owning module's
 * source folders under that config's directory are removed first. That work is built in a
 * background read action, committed on the UI thread, and followed by a reset of the PSR and
 * test-framework clients before they are informed. An atomic flag, tied to whether any config
 * paths exist, turns file listening on and off, and queued work checks it again before acting.
 */
package com.jetbrains.php.composer.configData;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.composer.ComposerConfigUtils;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.ComposerFileListenerRegistration;
import com.jetbrains.php.composer.ComposerSettingSyncConfigClient;
import com.jetbrains.php.composer.ComposerUtils;
import com.jetbrains.php.composer.lib.ComposerLibraryService;
import com.jetbrains.php.composer.lib.ComposerLibraryServiceFactory;
import com.jetbrains.php.roots.PhpPsrComposerConfig;
import com.jetbrains.php.testFramework.PhpTestFrameworkComposerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements Disposable so that the extension-point listener and every non-blocking read action
 * tied to this service end with it.
 */
public final class ComposerJsonConfigService implements Disposable {

  private static final Logger LOG = Logger.getInstance(ComposerJsonConfigService.class);

  private final ComposerDataService myService;

  @NotNull
  private final Project myProject;

  /**
   * Set only by compareAndSet in handleChange, so the file listener is started or stopped once per
   * transition. Every stage of the file-change path reads it again, so work already queued is
   * dropped once listening stops.
   */
  private final AtomicReference<Boolean> myIsListenToFileChanges = new AtomicReference<>(false);

  /**
   * Copy-on-write because clients are added and removed by extension events while other threads
   * iterate it to inform or reset clients.
   */
  private final List<ComposerConfigListener<?>> myClients = ContainerUtil.createLockFreeCopyOnWriteList();
  /**
   * Receives both the async and the sync listener and is started or stopped by handleChange as
   * config paths appear or vanish.
   */
  private final ComposerFileListenerRegistration myFileListenerRegistration;

  public static ComposerJsonConfigService getInstance(Project project) {
    return project.getService(ComposerJsonConfigService.class);
  }

  public ComposerJsonConfigService(@NotNull Project project) {
    myService = ComposerDataService.getInstance(project);
    myProject = project;

    // Clients that already exist are wrapped before any listener is registered, so the first
    // inform reaches them.
    for (ComposerConfigClient<?> client : ComposerConfigClient.EP_NAME.getExtensions()) {
      addClient(client);
    }

    AsyncFileListener fileListener = this::prepareChange;
    VirtualFileListener syncFileListener = new VirtualFileListener() {
      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        handleSyncConfigContentChange(event.getFile());
      }
    };

    myFileListenerRegistration = new ComposerFileListenerRegistration(this, "Composer JSON config listener registration",
                                                                      fileListener, syncFileListener);

    // When synchronization turns on, source folders are cleared for the module found with a null
    // path (the main config's module). Then every config is informed with initialized set to true,
    // using the file itself as both the new and the cached config.
    myService.addSynchronizationInitListener(newSyncState -> {
      if (newSyncState == ComposerDataService.SynchronizationState.SYNCHRONIZE) {
        cleanAllRootsAndRun(project, myService, () -> {
          for (VirtualFile config : ComposerConfigManager.getInstance(myProject).getAllConfigs()) {
            doInform(config, config, true);
          }
        });
      }
    });

    myService.addConfigListener(new com.jetbrains.php.composer.ComposerConfigListener() {
      @Override
      public void configPathChanged(@Nullable String oldPath, @Nullable String newPath, boolean isWellConfigured) {
        // A null or empty path gives a null file, and findFileByPath also gives null when nothing
        // exists at that path.
        VirtualFile newFile = StringUtil.isEmpty(newPath) ? null : LocalFileSystem.getInstance().findFileByPath(newPath);
        VirtualFile oldFile = StringUtil.isEmpty(oldPath) ? null : LocalFileSystem.getInstance().findFileByPath(oldPath);
        // Roots are cleaned only when an old path was set and the new file's PSR section differs
        // from the state cached for the old file. wasPsrUpdated gives false when the new file is
        // missing or cannot be parsed.
        if (oldPath != null && wasPsrUpdated(newFile, oldFile)) {
          cleanRootsAndRun(project, oldPath, myService, () -> handleChange(newFile, oldFile, false));
        }
        else {
          handleChange(newFile, oldFile, false);
        }
      }
    });

    ComposerConfigClient.EP_NAME.addExtensionPointListener(new ExtensionPointListener<>() {
      @Override
      public void extensionAdded(@NotNull ComposerConfigClient<?> extension, @NotNull PluginDescriptor pluginDescriptor) {
        addClient(extension);
      }

      @Override
      public void extensionRemoved(@NotNull ComposerConfigClient<?> extension, @NotNull PluginDescriptor pluginDescriptor) {
        // Wrappers are matched by the client they hold, since the list stores wrappers rather than
        // the extension objects.
        myClients.removeIf(client -> client.usesConfigClient(extension));
      }
    }, this);

    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(() -> {
      // Runs on a pooled thread outside tests so startup is not blocked. In tests it runs inline
      // so results are ready once the project is initialized. The headless flag is passed as the
      // initialized argument.
      Runnable init = () -> {
        if (myProject.isDisposed()) {
          return;
        }
        if (myService.isConfigWellConfigured() &&
            myService.getSynchronizationState() == ComposerDataService.SynchronizationState.NOT_INITIALIZED) {
          ComposerSettingSyncConfigClient.initOrSuggestSync(myProject);
        }
        for (VirtualFile config : ComposerConfigManager.getInstance(myProject).getAllConfigs()) {
          handleChange(config, config, ApplicationManager.getApplication().isHeadlessEnvironment());
        }
      };
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        init.run();
      } else {
        AppExecutorUtil.getAppExecutorService().execute(init);
      }
    });
  }

  /**
   * The read action waits for smart mode and builds a modifiable model with the matching source
   * folders removed. coalesceBy merges repeated requests for the same path, and a null path falls
   * back to the main config path or an empty string. It gives null when no module is found or the
   * module has no content entries; the UI step then skips the commit but still resets clients and
   * runs runAfter.
   */
  private void cleanRootsAndRun(@NotNull Project project,
                                @Nullable String configPath,
                                @NotNull Disposable parentDisposable,
                                @NotNull Runnable runAfter) {
    ReadAction
      .nonBlocking(() -> {
        var module = getModule(project, configPath);
        if (module == null || ModuleRootManager.getInstance(module).getContentEntries().length == 0) {
          return null;
        }
        var modifiableModel = ModuleRootManager.getInstance(module).getModifiableModel();
        try {
          cleanSourceFolders(modifiableModel, configPath);
          return modifiableModel;
        }
        catch (Throwable t) {
          modifiableModel.dispose();
          throw t;
        }
      })
      .inSmartMode(project)
      .expireWith(parentDisposable)
      .coalesceBy(configPath != null ? configPath : StringUtil.notNullize(ComposerConfigManager.getInstance(project).getMainConfigPath()),
                  parentDisposable)
      .finishOnUiThread(ModalityState.nonModal(), modifiableModel -> cleanRootsAndRun(modifiableModel, configPath, runAfter))
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  /**
   * Uses the first wrapper whose client is a PhpPsrComposerConfig. It compares the parsed file
   * with the state cached under cachedStateConfig, or under the parsed file itself when no cached
   * file is given.
   */
  private boolean wasPsrUpdated(@Nullable VirtualFile configToParse, @Nullable VirtualFile cachedStateConfig) {
    var psrConfigClient = ContainerUtil.find(myClients, listener -> listener.getClient() instanceof PhpPsrComposerConfig);
    if (psrConfigClient == null) return false;

    JsonElement fileElement = getElement(configToParse);
    if (fileElement == null || configToParse == null) return false;

    return psrConfigClient.wasUpdated(fileElement, cachedStateConfig != null ? cachedStateConfig : configToParse, myProject);
  }

  @RequiresEdt
  private void cleanRootsAndRun(@Nullable ModifiableRootModel modifiableModel,
                                @Nullable String configPath,
                                @NotNull Runnable runAfter) {
    // The commit needs a write action on the EDT. The finally block disposes the model when the
    // commit did not, including when the project was already disposed.
    ThreadingAssertions.assertEventDispatchThread();
    if (modifiableModel != null) {
      try {
        if (!myProject.isDisposed()) {
          WriteAction.run(() -> modifiableModel.commit());
        }
      }
      finally {
        if (!modifiableModel.isDisposed()) {
          modifiableModel.dispose();
        }
      }
    }
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      resetClientsAndRun(configPath, runAfter);
    }
    else {
      // Clients are reset and runAfter is run off the EDT, or inline in tests so assertions see
      // the result at once.
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        resetClientsAndRun(configPath, runAfter);
      });
    }
  }

  /**
   * Example: for configPath "/p/a/composer.json", configDir is "/p/a", so "/p/a" and "/p/a/src"
   * are removed. "/p/ab" is kept because the prefix test adds the trailing slash.
   */
  private static void cleanSourceFolders(@NotNull ModifiableRootModel modifiableModel, @Nullable String configPath) {
    for (var entry : modifiableModel.getContentEntries()) {
      // A null path clears every source folder; otherwise only the config's directory and folders
      // under it are removed.
      if (configPath == null) {
        entry.clearSourceFolders();
      }
      else {
        for (SourceFolder folder : entry.getSourceFolders()) {
          String folderPath = VirtualFileManager.extractPath(folder.getUrl());
          String configDir = PathUtil.getParentPath(configPath);
          if (folderPath.equals(configDir) || folderPath.startsWith(configDir + "/")) {
            entry.removeSourceFolder(folder);
          }
        }
      }
    }
  }

  /**
   * Only PSR and test-framework clients are reset, with the same path that was used for cleaning.
   * runAfter runs after all of those resets.
   */
  private void resetClientsAndRun(@Nullable String configPath, @NotNull Runnable runAfter) {
    for (ComposerConfigListener<?> client : myClients) {
      if (client.isClientInstanceOf(PhpPsrComposerConfig.class, PhpTestFrameworkComposerConfig.class)) {
        client.reset(configPath);
      }
    }

    runAfter.run();
  }

  @Nullable
  private static com.intellij.openapi.module.Module getModule(@NotNull Project project, @Nullable String configPath) {
    // With no path, the main config's module is used. If there is no main config, the result is
    // the single module when the project has exactly one, and null otherwise.
    if (configPath == null) {
      VirtualFile mainConfig = ComposerConfigManager.getInstance(project).getMainConfig();
      if (mainConfig == null) {
        com.intellij.openapi.module.Module[] modules = ModuleManager.getInstance(project).getModules();
        return modules.length == 1 ? modules[0] : null;
      }
      return ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(mainConfig);
    }
    return PhpPsrComposerConfig.getModule(project, configPath);
  }

  private void cleanAllRootsAndRun(@NotNull Project project,
                                   @NotNull Disposable disposable,
                                   @NotNull Runnable runAfter) {
    cleanRootsAndRun(project, null, disposable, runAfter);
  }

  /**
   * Called in the background before the VFS applies the events. It keeps only local-file-system
   * content changes to config files and returns null when none remain, so no applier is
   * registered.
   */
  @Nullable
  private AsyncFileListener.ChangeApplier prepareChange(@NotNull List<? extends @NotNull VFileEvent> events) {
    if (Boolean.TRUE.equals(myIsListenToFileChanges.get()) && !myProject.isDisposed()) {
      ComposerConfigManager configManager = ComposerConfigManager.getInstance(myProject);
      LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
      List<Runnable> actions = new ArrayList<>();
      for (VFileEvent event : events) {
        ProgressManager.checkCanceled();

        if (event.getFileSystem() != localFileSystem || !(event instanceof VFileContentChangeEvent contentChangeEvent)) {
          continue;
        }
        VirtualFile file = contentChangeEvent.getFile();
        if (configManager.isConfigFile(file)) {
          actions.add(() -> scheduleConfigContentChange(file));
        }
      }
      if (actions.isEmpty()) {
        return null;
      }
      return new AsyncFileListener.ChangeApplier() {
        @Override
        public void afterVfsChange() {
          // The flag and disposal are checked again because listening may have stopped between
          // preparing and applying the events.
          if (Boolean.TRUE.equals(myIsListenToFileChanges.get()) && !myProject.isDisposed()) {
            for (Runnable action : actions) {
              action.run();
            }
          }
        }
      };
    }
    return null;
  }

  /**
   * The PSR comparison is done in a read action on the composer executor. coalesceBy on the file
   * merges a burst of edits to one config into a single run. The result carries the path only when
   * PSR content changed, and the UI step passes it on for cleaning.
   */
  private void scheduleConfigContentChange(@NotNull VirtualFile file) {
    ReadAction.nonBlocking(() -> {
        if (Boolean.TRUE.equals(myIsListenToFileChanges.get()) && !myProject.isDisposed()) {
          String path = file.getPath();
          if (!wasPsrUpdated(file, file)) {
            return new ConfigContentChange(file, null);
          }
          return new ConfigContentChange(file, path);
        }
        return null;
      })
      .expireWith(this)
      .coalesceBy(file, this)
      .finishOnUiThread(ModalityState.nonModal(), change -> {
        if (change != null) {
          handleConfigContentChange(change);
        }
      })
      .submit(ComposerUtils.COMPOSER_CONFIG_EXECUTOR);
  }

  /**
   * Makes the same PSR decision synchronously, on the thread that fired the event, for events from
   * the plain VirtualFileListener.
   */
  private void handleSyncConfigContentChange(@NotNull VirtualFile file) {
    if (!ComposerConfigManager.getInstance(myProject).isConfigFile(file)) return;
    String path = file.getPath();
    if (wasPsrUpdated(file, file)) {
      cleanRootsAndRun(myProject, path, myService, () -> handleChange(file, file, false));
    }
    else {
      handleChange(file, file, false);
    }
  }

  private void handleConfigContentChange(@NotNull ConfigContentChange change) {
    // Checked again on the UI thread because listening may have stopped while the read action was
    // queued.
    if (!Boolean.TRUE.equals(myIsListenToFileChanges.get()) || myProject.isDisposed()) {
      return;
    }

    VirtualFile file = change.file();
    var psrUpdatedConfigPath = change.psrUpdatedConfigPath();
    if (psrUpdatedConfigPath != null) {
      cleanRootsAndRun(myProject, psrUpdatedConfigPath, myService, () -> handleChange(file, file, false));
    }
    else {
      handleChange(file, file, false);
    }
  }

  private <T> void addClient(ComposerConfigClient<T> client) {
    var listener = new ComposerConfigListener<>(client);
    myClients.add(listener);
  }

  /**
   * Listening follows whether any config paths exist. The old config is passed as the identity and
   * the new one as the content. Example: after a move from A to B, clients get B's JSON with A as
   * the config, so state cached for A can be replaced. The method returns with nothing informed
   * when both are null.
   */
  private void handleChange(@Nullable VirtualFile newConfig, @Nullable VirtualFile oldConfig, boolean initialized) {
    boolean hasConfigPaths = ComposerConfigManager.getInstance(myProject).hasConfigPaths();
    if (!hasConfigPaths && myIsListenToFileChanges.compareAndSet(true, false)) {
      stopFileListener();
    }
    else if (hasConfigPaths && myIsListenToFileChanges.compareAndSet(false, true)) {
      startFileListener();
    }

    VirtualFile configToInform = oldConfig != null ? oldConfig : newConfig;
    if (configToInform == null) {
      return;
    }

    doInform(newConfig, configToInform, initialized);
  }

  private void startFileListener() {
    myFileListenerRegistration.start();
  }

  private void stopFileListener() {
    myFileListenerRegistration.stop();
  }

  /**
   * Parses newConfig, which gives null when there is no file or it fails to parse. It then updates
   * the library service and informs clients in list order, on the composer executor or inline in
   * tests.
   */
  private void doInform(@Nullable VirtualFile newConfig, @NotNull VirtualFile config, boolean initialized) {
    Runnable inform = () -> {
      JsonElement fileElement = getElement(newConfig);
      if (LOG.isTraceEnabled()) {
        LOG.trace("inform() with initialized " + initialized +
                  "\nfileElement " + (fileElement == null ? "<null>" : fileElement.toString()));
      }
      ensureComposerLibraryServiceUpdated(config);
      for (ComposerConfigListener<?> client : myClients) {
        client.inform(fileElement, config, myProject, initialized);
      }
    };

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      inform.run();
    } else {
      ComposerUtils.COMPOSER_CONFIG_EXECUTOR.execute(inform);
    }
  }

  /**
   * Reloads the libraries of the composer library service for the given config
   * when that service is not yet bound to this config.
   */
  private void ensureComposerLibraryServiceUpdated(@NotNull VirtualFile config) {
    // executeSynchronously blocks the informing thread until the reload check is done, so clients
    // are informed only afterwards.
    ReadAction.nonBlocking(() -> {
      LOG.trace("Force update of the composer library service for project: " + myProject.getName());

      ComposerLibraryService composerLibraryService = ComposerLibraryServiceFactory.getInstance(myProject, config);
      // Reloads only when the service is bound to a different config, so repeated informs for the
      // same file do not reload again.
      if (!config.equals(composerLibraryService.getConfig())) {
        composerLibraryService
          .reloadLibraries(
            false, Collections.emptySet(), composerLibraryService.isUpdatingLibrary(), composerLibraryService.isUpdatingLibrary());
      }
      return null;
    }).expireWith(this).executeSynchronously();
  }

  @Nullable
  private static JsonElement getElement(VirtualFile newConfig) {
    JsonElement fileElement = null;
    if (newConfig != null) {
      try {
        fileElement = ComposerConfigUtils.parseJson(newConfig);
      }
      catch (IOException e) {
        LOG.warn(e);
      }
      catch (JsonParseException ignored) {

      }
    }
    return fileElement;
  }

  @Override
  public void dispose() {
    stopFileListener();
  }

  /**
   * psrUpdatedConfigPath is non-null only when the PSR section changed, and it then holds the
   * file's own path for root cleaning.
   */
  private record ConfigContentChange(@NotNull VirtualFile file, @Nullable String psrUpdatedConfigPath) {}
}
