/*
 * A project-level registry that keeps, for each IDE module, a map from root directory to vgo
 * module, plus a workspace map derived from it. Writes come through updateModules, which merges,
 * and updateAllModules, which replaces; both act only when the data differ, and both route the
 * write through updateModuleDependencies, which may refresh the dependencies root asynchronously
 * before applying it. restoreModules and the test hook write directly. Each non-disposal write
 * ends in changeRoots, which rebuilds the workspaces and the sorted cache and bumps the
 * modification count so tracking readers can invalidate.
 */
package com.selradex.vgo.project;

import com.selradex.GoLibrariesUtil;
import com.selradex.log.LoggingKt;
import com.selradex.project.GoActivityKey;
import com.selradex.vgo.VgoRootToModule;
import com.selradex.vgo.VgoUtil;
import com.intellij.internal.performanceTests.ProjectInitializationDiagnostic;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.impl.CoreProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.backend.observation.TrackingUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Stores information about vgo modules and their roots
 */
@Service(Service.Level.PROJECT)
public final class VgoModulesRegistry extends SimpleModificationTracker {
  private static final Logger LOG = LoggingKt.logger("#go-project-model", VgoModulesRegistry.class);
  /**
   * Orders modules by import path; every sorted result the registry hands out uses this order.
   */
  private static final Comparator<VgoModule> VGO_MODULE_COMPARATOR = Comparator.comparing(VgoModule::getImportPath);

  private final @NotNull Project myProject;
  /**
   * Outer key is the IDE module, inner key is the vgo module root directory.
   */
  private final @NotNull Map<Module, Map<VirtualFile, VgoModule>> myModules = new HashMap<>(1);
  /**
   * Derived data only: rebuilt from myModules by recalculateWorkspaces and otherwise only removed
   * when a module is disposed.
   */
  private final @NotNull Map<Module, Map<VirtualFile, VgoWorkspace>> myWorkspaces = new HashMap<>(1);
  /**
   * Replaced with a new list on each rebuild rather than mutated, so a list already returned keeps
   * its contents; it is empty unless exactly one IDE module is registered.
   */
  private volatile @NotNull List<VgoModule> mySortedVgoModulesList = new ArrayList<>();

  /**
   * {@code true} after the registry updated, restored from entities. {@code false} after user/test calls {@link #updateModules},
   * it indicates that real roots can differ from entities.
   */
  private volatile boolean myRestoredFromEntities = false;

  public VgoModulesRegistry(@NotNull Project project) {
    myProject = project;
  }

  public static VgoModulesRegistry getInstance(@NotNull Project project) {
    return project.getService(VgoModulesRegistry.class);
  }

  /**
   * With several IDE modules this flattens all inner maps and sorts them, and the LinkedHashSet
   * drops entries that are equal while keeping the sorted order. For example, the same VgoModule
   * stored under two IDE modules appears once.
   */
  public synchronized @NotNull Collection<VgoModule> getModules() {
    if (myModules.size() == 1) return mySortedVgoModulesList;
    return StreamEx.ofValues(myModules)
      .flatMap(it -> it.values().stream())
      .sorted(VGO_MODULE_COMPARATOR)
      .toCollection(LinkedHashSet::new);
  }

  public synchronized @NotNull Collection<VgoModule> getModules(@NotNull Module module) {
    // With a single IDE module the cache is returned only when the passed module is that one
    // registered module.
    if (myModules.size() == 1 && myModules.containsKey(module)) return mySortedVgoModulesList;
    // An unregistered module yields an empty list rather than null.
    Map<VirtualFile, VgoModule> map = myModules.getOrDefault(module, Collections.emptyMap());
    return StreamEx.ofValues(map).sorted(VGO_MODULE_COMPARATOR).toList();
  }

  public synchronized @Nullable VgoModule findVgoModuleByRoot(@NotNull Module module, @NotNull VirtualFile vgoModuleRoot) {
    Map<VirtualFile, VgoModule> map = myModules.get(module);
    return map != null ? map.get(vgoModuleRoot) : null;
  }

  public synchronized @Nullable VgoWorkspace findWorkspaceByRoot(@NotNull Module module, @NotNull VirtualFile workspaceRoot) {
    Map<VirtualFile, VgoWorkspace> map = myWorkspaces.get(module);
    return map != null ? map.get(workspaceRoot) : null;
  }

  public @Nullable VgoModule findVgoModule(@NotNull Module module, @Nullable VirtualFile contextFile) {
    // Returns null when no module root can be found above the context file, before the map is
    // consulted.
    VirtualFile vgoModuleRoot = VgoUtil.findModuleRootSkippingVendor(module, contextFile);
    if (vgoModuleRoot == null) return null;
    return findVgoModuleByRoot(module, vgoModuleRoot);
  }

  public @Nullable VgoModuleOrWorkspace findVgoModuleOrWorkspace(@NotNull Module module, @NotNull VirtualFile file) {
    // A go.work file is looked up as a workspace keyed by its parent directory; any other file
    // resolves through its module root.
    return "go.work".equals(file.getName())
           ? findWorkspaceByRoot(module, file.getParent())
           : findVgoModule(module, file);
  }

  /**
   * Updates modules roots data for the given module with the new data
   *
   * @param module     currently updated module
   * @param vgoModules collection of modules with updated information
   */
  public synchronized void updateModules(@NotNull Module module, @NotNull Collection<VgoRootToModule> vgoModules) {
    LOG.debug("(",  module  , ") Modules update requested: ", vgoModules.size()  , " modules");
    // Dropping a disposed module still bumps the modification count even if nothing was stored,
    // and it skips the dependency refresh.
    if (module.isDisposed()) {
      LOG.debug("(",  module  , ") Module is disposed");
      myModules.remove(module);
      myWorkspaces.remove(module);
      updateSortedVgoModulesList();
      incModificationCount();
      return;
    }

    // Creates an empty entry on first use even if nothing changes; changeRoots later mutates this
    // same map in place.
    Map<VirtualFile, VgoModule> existingModules = myModules.computeIfAbsent(module, (m) -> new HashMap<>());
    // Counts as modified only if some root maps to a different module than stored. An entry (root
    // A, null) with A absent compares null to null and is treated as unchanged.
    boolean modified = ContainerUtil.or(vgoModules, (it) -> {
      VgoModule existingModule = existingModules.get(it.getRoot());
      return !Comparing.equal(it.getModule(), existingModule);
    });

    if (modified) {
      LOG.debug("(",  module  , ") Updating modules in registry: ", vgoModules.size()  , " modules");
      // The change may run later, in the refresh callback after this method has returned and
      // released the lock, which is why changeRoots synchronizes on its own.
      updateModuleDependencies(module, () -> changeRoots(module, vgoModules, existingModules));
    }
    // Cleared whether or not anything changed, since caller-supplied roots may now differ from the
    // restored entities.
    myRestoredFromEntities = false;
  }

  private synchronized void changeRoots(
    @NotNull Module module,
    @NotNull Collection<VgoRootToModule> vgoModules,
    @NotNull Map<VirtualFile, VgoModule> existingModules
  ) {
    // Merge rule: a non-null module overwrites its root, a null module deletes it, and roots not
    // mentioned stay untouched.
    for (VgoRootToModule vgoModule : vgoModules) {
      if (vgoModule.getModule() != null) {
        existingModules.put(vgoModule.getRoot(), vgoModule.getModule());
      }
      else {
        existingModules.remove(vgoModule.getRoot());
      }
    }
    recalculateWorkspaces(module);
    updateSortedVgoModulesList();
    incModificationCount();
    if (LOG.isDebugEnabled())
      LOG.debug("(",  module  , ") Updated modules in registry: ", LoggingKt.logItems(existingModules.values(), true, myProject));
  }

  /**
   * Rebuilt from scratch each time; only VgoWorkspaceModule entries contribute, and modules
   * sharing a workspace root collapse into one entry, the last one seen winning.
   */
  private void recalculateWorkspaces(@NotNull Module module) {
    Map<VirtualFile, VgoModule> vgoModules = myModules.get(module);
    if (vgoModules == null) return;

    Map<VirtualFile, VgoWorkspace> workspaces = new HashMap<>();
    for (VgoModule vgoModule : vgoModules.values()) {
      if (vgoModule instanceof VgoWorkspaceModule) {
        VgoWorkspace workspace = ((VgoWorkspaceModule)vgoModule).getWorkspace();
        workspaces.put(workspace.getRoot(), workspace);
      }
    }

    myWorkspaces.put(module, workspaces);
    if (LOG.isDebugEnabled())
      LOG.debug("(",  module  , ") Recalculated workspaces in registry: ", LoggingKt.logItems(workspaces.values(), true, myProject));
  }

  /**
   * Replaces all modules roots data for the given module with the new data
   *
   * @param module     currently updated module
   * @param vgoModules collection of modules with updated information
   */
  public synchronized void updateAllModules(@NotNull Module module, @NotNull Collection<VgoRootToModule> vgoModules) {
    LOG.debug("(",  module  , ") All modules update requested: ", vgoModules.size()  , " modules");
    if (module.isDisposed()) {
      LOG.debug("(",  module  , ") Module is disposed");
      myModules.remove(module);
      myWorkspaces.remove(module);
      updateSortedVgoModulesList();
      incModificationCount();
      return;
    }
    // Entries with a null module are dropped. The rest replace the whole map, so roots not listed
    // disappear. The result is a fresh HashMap because later merges mutate the stored map.
    Map<VirtualFile, VgoModule> newModules = new HashMap<>(ContainerUtil.map2MapNotNull(
      vgoModules,
      it -> it.getModule() != null ? it : null)
    );

    // When nothing is stored yet the comparison is against null, so even an empty collection gets
    // registered.
    if (!newModules.equals(myModules.get(module))) {
      LOG.debug("Updating all modules in registry: ", vgoModules.size(), " modules");
      updateModuleDependencies(module, () -> changeRoots(module, newModules));
    }
  }

  /**
   * Skips the change check and dependency refresh, and stores the caller's map itself, so later
   * updateModules merges write into it.
   */
  public void restoreModules(@NotNull Module module, @NotNull Map<VirtualFile, VgoModule> newModules) {
    LOG.debug("(",  module  , ") Restoring modules to registry");
    changeRoots(module, newModules);
    myRestoredFromEntities = true;
  }

  @TestOnly
  @ApiStatus.Internal
  public void replaceModulesForTests(@NotNull Module module, @NotNull Map<VirtualFile, VgoModule> newModules) {
    LOG.debug("(",  module  , ") Replacing modules in registry for tests");
    // Copies the map so that test fixtures are not mutated by later merges.
    changeRoots(module, new HashMap<>(newModules));
    myRestoredFromEntities = false;
  }

  private synchronized void changeRoots(@NotNull Module module, @NotNull Map<VirtualFile, VgoModule> newModules) {
    // Each write below runs under the registry lock, so readers never see modules without matching
    // workspaces or list.
    myModules.put(module, newModules);
    recalculateWorkspaces(module);
    updateSortedVgoModulesList();
    incModificationCount();
    if (LOG.isDebugEnabled())
      LOG.debug("(",  module  , ") Set modules in registry: ", LoggingKt.logItems(newModules.values(), true, myProject));
  }

  /**
   * When a dependencies root exists and tasks may run asynchronously, the root is refreshed
   * recursively first and the roots change is applied inside activity tracking once the refresh
   * completes. Otherwise the change is applied synchronously. Either way the diagnostic tracker is
   * finished only after the change has been applied.
   */
  private void updateModuleDependencies(@NotNull Module module, Runnable changeRoots) {
    VirtualFile dependenciesRoot = VgoUtil.getDependenciesRoot(myProject, module);
    ProjectInitializationDiagnostic.ActivityTracker activityTracker =
      ProjectInitializationDiagnostic.registerTracker(myProject, "VgoModulesRegistry.updateModuleDependencies");
    if (dependenciesRoot != null && (!ApplicationManager.getApplication().isHeadlessEnvironment()
                                     || CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode())) {
      dependenciesRoot.refresh(true, true, () -> {
        TrackingUtil.trackActivity(myProject, GoActivityKey.INSTANCE, () -> GoLibrariesUtil.updateProjectModel(myProject, changeRoots));
        activityTracker.activityFinished();
      });
    }
    else {
      GoLibrariesUtil.updateProjectModel(myProject, changeRoots);
      activityTracker.activityFinished();
    }
  }

  /**
   * @return {@code true} if the registry was restored from entities
   */
  public boolean isRestoredFromEntities() {
    // Read without the lock; the field is volatile, so the latest written value is visible.
    return myRestoredFromEntities;
  }

  private void updateSortedVgoModulesList() {
    List<VgoModule> list = new ArrayList<>();
    // Only the single-module case is cached; with zero or several modules the list stays empty and
    // getModules computes results on demand.
    if (myModules.size() == 1) {
      for (Map<VirtualFile, VgoModule> map : myModules.values()) {
        list.addAll(map.values());
      }
      list.sort(VGO_MODULE_COMPARATOR);
    }
    mySortedVgoModulesList = list;
  }
}
