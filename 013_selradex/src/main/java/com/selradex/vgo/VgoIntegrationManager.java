/*
 * Turns Go modules integration on and off for one project and, while it is on, keeps one
 * VgoStatusTracker per Go module. A startup activity calls projectOpened, which subscribes to
 * integration-setting, GOPROXY advanced-setting and trust changes, and after the project opens
 * schedules switchIntegrationState on the EDT. switchIntegrationState either creates a
 * VgoIntegrationState or disposes the current one; that state owns the module-to-tracker map, its
 * own message bus subscriptions and a child coroutine job. The public trackModule, untrackModule
 * and getTracker methods delegate to the current state and do nothing, or return null, while no
 * state exists.
 */
package com.selradex.vgo;

import com.selradex.log.LoggingKt;
import com.selradex.project.GoModuleSettings;
import com.selradex.project.GoProjectLifecycle;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.util.GoProjectTrustUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.project.workspaceModel.VgoWorkspaceModelAsyncChangeListener;
import com.selradex.vgo.project.workspaceModel.VgoWorkspaceModelUpdater;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.trustedProjects.TrustedProjectsListener;
import com.intellij.internal.performanceTests.ProjectInitializationDiagnostic;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.KeyWithDefaultValue;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.testFramework.TestModeFlags;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.SimpleMessageBusConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance per project, obtained through getInstance; it is the parent disposable of the
 * integration state and of the message bus connections made in projectOpened.
 */
@Service(Service.Level.PROJECT)
public final class VgoIntegrationManager implements Disposable {
  private static final Logger LOG = LoggingKt.logger("#go-project-model", VgoIntegrationManager.class);

  private final @NotNull Project myProject;
  private final @NotNull CoroutineScope myCoroutineScope;

  /**
   * Null means integration is off. Writers run on the EDT, and volatile lets readers on other
   * threads see the latest value; readers copy it into a local first, so a concurrent clear
   * between the null check and the call cannot cause a NullPointerException.
   */
  private volatile VgoIntegrationState myState;

  /**
   * JVM system property read with Boolean.getBoolean; when it is "true", a state is still created
   * but tracks no modules and subscribes to nothing.
   */
  private static final String VGO_DISABLE_STATUS_TRACKING = "go.vgo.disable.status.tracking";
  /**
   * Advanced setting id; a change to it republishes VGO_INTEGRATION_TOPIC, which makes the manager
   * re-evaluate the integration state.
   */
  public static final String GOPROXY_SETTING = "go.automatic.goproxy.switch";
  
  // for tests only
  public static final Key<Boolean> DISABLE_TRACKERS = Key.create("VgoIntegrationManager.DISABLE_TRACKERS");
  /**
   * Defaults to false per project; switchIntegrationState sets it and, while it is true, skips
   * creating a state.
   */
  public static final Key<Boolean> GOPROXY_MISSING = KeyWithDefaultValue.create("VgoIntegrationManager.GOPROXY_MISSING", false);

  public static @NotNull VgoIntegrationManager getInstance(@NotNull Project project) {
    return project.getService(VgoIntegrationManager.class);
  }

  public VgoIntegrationManager(@NotNull Project project, @NotNull CoroutineScope coroutineScope) {
    myProject = project;
    myCoroutineScope = coroutineScope;
  }

  /**
   * Returns null when integration is off, when the module has no tracker, or when the state is
   * already disposed.
   */
  public @Nullable VgoStatusTracker getTracker(@Nullable Module module) {
    VgoIntegrationState state = myState;
    return state != null ? state.getStatusTracker(module) : null;
  }

  /**
   * No-op while no state exists; otherwise the state creates the tracker if it is absent and
   * reschedules a dependency update for it.
   */
  public void trackModule(@NotNull Module module) {
    LOG.debug("Tracking module: ", module);
    VgoIntegrationState state = myState;
    if (state != null) {
      state.trackModule(module);
    }
  }

  public void untrackModule(@NotNull Module module) {
    LOG.debug("Untracking module: ", module);
    VgoIntegrationState state = myState;
    if (state != null) {
      state.untrackModule(module);
    }
  }

  /**
   * Runs from the startup activity; it wires up listeners, and the state is only created later,
   * once the project has opened.
   */
  private void projectOpened() {
    LOG.debug("Project opened");
    // Registry-gated restore of the modules registry, done synchronously before any state is
    // created.
    if (Registry.is("go.restore.modules.registry")) {
      LOG.debug("Restoring modules registry");
      new VgoWorkspaceModelUpdater(myProject).restoreModulesRegistry();
    }
    // switchIntegrationState requires the EDT, so the call is posted with invokeLater; the
    // project's disposed condition drops it if the project closes first.
    StartupManager.getInstance(myProject).runAfterOpened(() -> {
      ApplicationManager.getApplication().invokeLater(() -> {
        LOG.debug("Switching integration state on project open");
        switchIntegrationState();
      }, myProject.getDisposed());
    });
    // Each connection is bound to this manager and ends when the manager is disposed. A settings
    // change re-evaluates the state and restarts highlighting.
    myProject.getMessageBus().connect(this).subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC, () -> {
      LOG.debug("On VGO_INTEGRATION_TOPIC: switching integration state");
      switchIntegrationState();
      restartAnalysis();
    });
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(AdvancedSettingsChangeListener.TOPIC,
      (id, oldValue, newValue) -> {
        // Other advanced settings are ignored; the GOPROXY switch is turned into the same
        // integration-topic event that the handler above reacts to.
        if (id.equals(GOPROXY_SETTING)) {
          LOG.debug("On GOPROXY_SETTING: VGO_INTEGRATION_TOPIC changed: start");
          myProject.getMessageBus().syncPublisher(VgoProjectSettings.VGO_INTEGRATION_TOPIC).changed();
          LOG.debug("On GOPROXY_SETTING: VGO_INTEGRATION_TOPIC changed: done");
        }
      });
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(TrustedProjectsListener.TOPIC, new VgoTrustedProjectsListener());
  }

  @RequiresEdt
  private void switchIntegrationState() {
    // Enforces the @RequiresEdt contract at runtime, because myState is only written here and in
    // clearMyState.
    ThreadingAssertions.assertEventDispatchThread();
    if (myProject.isDisposed()) {
      LOG.debug("Switch integration state: disposed");
      return;
    }
    if (VgoProjectSettings.getInstance(myProject).isIntegrationEnabled()) {
      LOG.debug("Switch integration state: Go modules integration enabled");
      // The branches are checked in order. For example, with integration enabled, the flag false
      // and needToPatchGoProxyInChina returning true, the flag is set and the state cleared; every
      // later switch then takes this first branch and creates nothing.
      if (GOPROXY_MISSING.get(myProject)) {
        // skip integration while GOPROXY is marked as missing
        LOG.debug("Switch integration state: skipping due to GOPROXY_MISSING");
      }
      else if (VgoUtilKt.needToPatchGoProxyInChina(myProject)) {
        // mark GOPROXY as missing and drop the current state
        LOG.debug("Switch integration state: setting GOPROXY_MISSING");
        GOPROXY_MISSING.set(myProject, true);
        clearMyState();
      }
      else if (!GoProjectTrustUtil.isGoToolingExecutionAllowed(myProject)) {
        // don't switch on untrusted projects
        LOG.debug("Switch integration state: project is not trusted");
        clearMyState();
      }
      else if (myState == null) {
        LOG.debug("Switch integration state: creating new state");
        myState = new VgoIntegrationState(myProject, myCoroutineScope, this);
      }
    }
    else {
      LOG.debug("Switch integration state: Go modules integration disabled");
      clearMyState();
    }
  }

  /**
   * Disposing the state runs VgoIntegrationState.dispose, which marks it disposed and releases its
   * trackers.
   */
  private void clearMyState() {
    if (myState != null) {
      Disposer.dispose(myState);
    }
    myState = null;
  }

  /**
   * Skipped after disposal, because DaemonCodeAnalyzer is a project service.
   */
  private void restartAnalysis() {
    if (!myProject.isDisposed()) {
      DaemonCodeAnalyzer.getInstance(myProject).restart("Go modules trust state changed");
    }
  }

  /**
   * Nothing to release here; the state and the connections are registered under this manager, and
   * the Disposer disposes them as children.
   */
  @Override
  public void dispose() {
  }

  /**
   * Holds everything that exists only while integration is on. Its methods that touch the map
   * synchronize on the instance, and each handler checks disposed before it acts.
   */
  private static final class VgoIntegrationState implements Disposable {
    private static final Logger LOG = LoggingKt.logger("#go-project-model", VgoIntegrationState.class);
    private final @NotNull Project project;
    private final @NotNull CoroutineScope coroutineScope;

    /**
     * Module to tracker. A non-empty map doubles as the "already enabled" marker used by
     * alreadyEnabled and disableVgoIntegration.
     */
    private final Map<Module, VgoStatusTracker> myVgoModules = new HashMap<>();
    /**
     * Set without the lock in dispose, so synchronized methods and still-pending handlers see it
     * promptly and return early.
     */
    private volatile boolean disposed = false;

    private VgoIntegrationState(@NotNull Project project, @NotNull CoroutineScope coroutineScope, @NotNull Disposable parentDisposable) {
      // Registered before enabling, so the state is disposed with the manager even when
      // enableVgoIntegration returns early.
      Disposer.register(parentDisposable, this);
      this.project = project;
      this.coroutineScope = coroutineScope;
      enableVgoIntegration();
    }

    /**
     * Called once from the constructor; the disposed, system-property and test-flag checks each
     * leave the state inert, with an empty map and no subscriptions.
     */
    private synchronized void enableVgoIntegration() {
      if (disposed) {
        LOG.debug("Enable Go modules integration: disposed");
        return;
      }
      if (Boolean.getBoolean(VGO_DISABLE_STATUS_TRACKING)) {
        LOG.debug("Enable Go modules integration: status tracking disabled");
        return;
      }
      if (TestModeFlags.is(DISABLE_TRACKERS)) {
        LOG.debug("Enable Go modules integration: trackers disabled");
        return;
      }
      LOG.debug("Enable Go modules integration: start");
      ProjectInitializationDiagnostic.ActivityTracker tracker =
        ProjectInitializationDiagnostic.registerTracker(project, "VgoIntegrationState.enableVgoIntegration");
      // A non-empty map means the trackers already exist, so only the module set is refreshed and
      // no listeners are subscribed again.
      if (alreadyEnabled()) {
        LOG.debug("Enable Go modules integration: already enabled");
        // In headless mode with synchronous tasks the refresh runs inline, so tests see the result
        // at once; otherwise it goes to the non-urgent background executor.
        if (ApplicationManager.getApplication().isHeadlessEnvironment() && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
          updateTrackedModules();
        }
        else {
          NonUrgentExecutor.getInstance().execute(this::updateTrackedModules);
        }
        tracker.activityFinished();
        return;
      }
      GoProjectLifecycle.runWhenProjectSetupFinished(project, () -> {
        LOG.debug("Enable Go modules integration: project setup finished");
        VgoModFileIsAbsentNotificationManager vgoModFileIsAbsentNotificationManager = new VgoModFileIsAbsentNotificationManager(project);
        // tryRegister fails once this state is disposed, and then the notification manager never
        // starts tracking mod files.
        boolean registered = Disposer.tryRegister(this, vgoModFileIsAbsentNotificationManager);
        if (registered) {
          vgoModFileIsAbsentNotificationManager.trackModFiles();
        }
      });

      // Creates a tracker for each Go module present right now; later changes arrive through the
      // subscriptions below.
      Collection<Module> modules = GoSdkUtil.getGoModules(project);
      for (Module module : modules) {
        trackModule(module);
      }

      // The connection is tied to this state, so these subscriptions end when the state is cleared.
      // Each handler still checks disposed before acting.
      SimpleMessageBusConnection modulesTrackingConnection = project.getMessageBus().connect(this);
      modulesTrackingConnection.subscribe(GoModuleSettings.GO_SUPPORT_TOPIC, (changedModule, supported) -> {
        LOG.debug("On GO_SUPPORT_TOPIC: ", changedModule);
        // Whether to track is decided by asking GoSdkService, not by the supported flag carried in
        // the event.
        boolean isGoModule = GoSdkService.getInstance(changedModule.getProject()).isGoModule(changedModule);
        if (isGoModule) {
          trackModule(changedModule);
        } else {
          untrackModule(changedModule);
        }
      });

      modulesTrackingConnection.subscribe(ModuleRootListener.TOPIC, new ModuleRootListener() {
        @Override
        public void rootsChanged(@NotNull ModuleRootEvent event) {
          LOG.debug("On ModuleRootListener.TOPIC: ", event);
          // Root events caused only by workspace model changes are ignored here.
          if (event.isCausedByWorkspaceModelChangesOnly()) {
            LOG.debug("Skipping due to workspace model changes only");
            return;
          }
          if (ApplicationManager.getApplication().isHeadlessEnvironment() && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
            updateTrackedModules();
          }
          else {
            NonUrgentExecutor.getInstance().execute(VgoIntegrationState.this::updateTrackedModules);
          }
        }
      });

      // The workspace model collector runs in a child scope of this state, cancelled when the state is cleared.
      Job stateJob = JobKt.Job(JobKt.getJob(coroutineScope.getCoroutineContext()));
      // Cancelling with a null cause ends the child job and the collector started in it, while the
      // service's own scope keeps running.
      Disposer.register(this, () -> stateJob.cancel((CancellationException)null));
      new VgoWorkspaceModelAsyncChangeListener(project, CoroutineScopeKt.CoroutineScope(coroutineScope.getCoroutineContext().plus(stateJob))).subscribe();

      tracker.activityFinished();
    }

    /**
     * Returns null after disposal even though the map may still hold trackers until
     * disableVgoIntegration runs.
     */
    private synchronized @Nullable VgoStatusTracker getStatusTracker(@Nullable Module module) {
      return !disposed ? myVgoModules.get(module) : null;
    }

    /**
     * Takes a snapshot and clears the map before disposing the trackers, so tracker disposal never
     * runs while the map is being iterated.
     */
    private synchronized void disableVgoIntegration() {
      LOG.debug("Disabling Go modules integration");
      if (!alreadyEnabled()) {
        return;
      }
      List<VgoStatusTracker> trackers = new ArrayList<>(myVgoModules.values());
      myVgoModules.clear();
      trackers.forEach(Disposer::dispose);
    }

    private synchronized boolean alreadyEnabled() {
      return !myVgoModules.isEmpty();
    }

    /**
     * Reconciles the map with the current Go modules. For example, with the map holding {A, B} and
     * current modules {B, C}: A is removed and disposed, B gets a fresh update, and C gets a new
     * tracker.
     */
    private synchronized void updateTrackedModules() {
      if (disposed) {
        LOG.debug("Update tracked modules: disposed");
        return;
      }
      LOG.debug("Update tracked modules");
      Set<Module> currentModules = new HashSet<>(GoSdkUtil.getGoModules(project));
      // The filter produces a separate map, so entries can then be removed from myVgoModules
      // without modifying a collection under iteration.
      Map<Module, VgoStatusTracker> removedModules = ContainerUtil.filter(myVgoModules, it -> !currentModules.contains(it));
      removedModules.keySet().forEach(myVgoModules::remove);
      removedModules.values().forEach(Disposer::dispose);
      currentModules.forEach(this::trackModule);
    }

    private synchronized void trackModule(@NotNull Module module) {
      if (disposed) {
        LOG.debug("Track module: disposed");
        return;
      }
      LOG.debug("Track module: ", module);
      ProjectInitializationDiagnostic.ActivityTracker tracker = ProjectInitializationDiagnostic.registerTracker(project, "VgoIntegrationManager.VgoIntegrationState.trackModule");
      // The new tracker gets this state as its parent, so it is disposed with the state. The
      // update is scheduled even when the tracker already existed.
      VgoStatusTracker statusTracker = myVgoModules.computeIfAbsent(module, k -> new VgoStatusTracker(module, coroutineScope, this));
      statusTracker.scheduleUpdatingDependenciesOfAllModules();
      tracker.activityFinished();
    }

    private synchronized void untrackModule(@NotNull Module module) {
      if (disposed) {
        LOG.debug("Untrack module: disposed");
        return;
      }
      LOG.debug("Untrack module: ", module);
      // Removing an unknown module returns null, so untracking it twice is harmless.
      VgoStatusTracker statusTracker = myVgoModules.remove(module);
      if (statusTracker != null) {
        Disposer.dispose(statusTracker);
      }
    }

    @Override
    public void dispose() {
      LOG.debug("VgoIntegrationManager: dispose");
      // Set first, so anything queued after this point returns early; the tracker cleanup runs
      // inline only under headless synchronous mode, and on the background executor otherwise.
      disposed = true;
      if (ApplicationManager.getApplication().isHeadlessEnvironment() && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()) {
        disableVgoIntegration();
      }
      else {
        NonUrgentExecutor.getInstance().execute(this::disableVgoIntegration);
      }
    }
  }

  /**
   * DumbAware, so it runs during indexing as well; it is the single entry point that calls
   * projectOpened.
   */
  public static final class VgoIntegrationProjectManagerListener implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
      VgoIntegrationManager.getInstance(project).projectOpened();
    }
  }

  /**
   * The topic is application-wide, so each callback ignores projects other than this manager's.
   */
  private class VgoTrustedProjectsListener implements TrustedProjectsListener {
    @Override
    public void onProjectTrusted(@NotNull Project project) {
      if (project != myProject) {
        return;
      }
      // Trusting the project re-runs the full switch, which may now create a state that was
      // refused while the project was untrusted.
      ApplicationManager.getApplication().invokeLater(() -> {
        LOG.debug("VgoTrustedProjectsListener.onProjectTrusted: switching integration state");
        switchIntegrationState();
        restartAnalysis();
      }, myProject.getDisposed());
    }

    @Override
    public void onProjectUntrusted(@NotNull Project project) {
      if (project != myProject) {
        return;
      }
      // Losing trust drops the state directly, without the settings checks, then restarts
      // highlighting.
      ApplicationManager.getApplication().invokeLater(() -> {
        LOG.debug("VgoTrustedProjectsListener.onProjectUntrusted: clearing integration state");
        clearMyState();
        restartAnalysis();
      }, myProject.getDisposed());
    }
  }
}
