/*
 * Mirrors the Vgo modules registry into the IDE workspace model and back. update and updateSuspend
 * build a fresh storage from each IDE module's registry entries (standalone modules, workspaces,
 * their dependencies and replacements, and a module cache directory). They then replace every
 * entity carrying this class's entity source in the project model, and refresh the VFS for
 * dependency roots. The blocking path tries a snapshot replacement up to three times before
 * falling back to a write action on the EDT. restoreModulesRegistry goes the other way, turning
 * stored entities back into registry objects for each module.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.log.logItems
import com.selradex.vgo.VgoUtil
import com.selradex.vgo.project.VgoDependency
import com.selradex.vgo.project.VgoDependencyImpl
import com.selradex.vgo.project.VgoLibraryRootsProvider
import com.selradex.vgo.project.VgoModulesRegistry
import com.selradex.vgo.project.VgoStandaloneModule
import com.selradex.vgo.project.VgoWorkspace
import com.selradex.vgo.project.VgoWorkspaceModule
import com.selradex.vgo.project.workspaceModel.entities.VgoDependencyEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoDependencyEntityBuilder
import com.selradex.vgo.project.workspaceModel.entities.VgoModuleCacheDirectoryEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoStandaloneModuleEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoStandaloneModuleEntityBuilder
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceModuleEntity
import com.selradex.vgo.project.workspaceModel.entities.modifyVgoWorkspaceEntity
import com.intellij.internal.performanceTests.ProjectInitializationDiagnostic
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.backend.workspace.StorageReplacement
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.impl.WorkspaceModelInternal
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.virtualFile
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.TimeoutUtil
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.ModuleEntityUtils
import org.jetbrains.annotations.ApiStatus

private val LOG = logger<VgoWorkspaceModelUpdater>()

class VgoWorkspaceModelUpdater(val project: Project) {
  private val urlManager = WorkspaceModel.getInstance(project).getVirtualFileUrlManager()
  // Every entity built here carries this source, and every replaceBySource predicate matches only
  // it, so entities from other sources in the project model are left untouched.
  private val entitySource = GoLandEntitySource
  // Read once at construction and used for the internal flag on dependencies, so root changes
  // after this instance is created are not seen.
  private val contentRoots: Array<VirtualFile> = ProjectRootManager.getInstance(project).contentRoots

  // The VFS refresh must come after the model update because refreshVfs reads dependency roots
  // from the current snapshot; the tracker is finished even if building or applying throws.
  fun update() {
    val activityTracker = ProjectInitializationDiagnostic.registerTracker(project, "VgoWorkspaceModelUpdater.update")
    try {
      val builder = buildEntities()
      updateWorkspaceModel(builder)
      refreshVfs()
    }
    finally {
      activityTracker.activityFinished()
    }
  }

  // Uses WorkspaceModel.update in a single call instead of the snapshot retry loop of
  // updateWorkspaceModel.
  @ApiStatus.Experimental
  suspend fun updateSuspend() {
    val activityTracker = ProjectInitializationDiagnostic.registerTracker(project, "VgoWorkspaceModelUpdater.updateSuspend")
    try {
      val builder = buildEntities()
      updateWorkspaceModelSuspend(builder)
      refreshVfs()
    }
    finally {
      activityTracker.activityFinished()
    }
  }

  private suspend fun updateWorkspaceModelSuspend(builder: MutableEntityStorage) {
    val workspaceModel = project.workspaceModel
    // Entities with this source that are absent from the builder are removed, and those in the
    // builder are added or updated.
    workspaceModel.update("VGO model update") { storageBuilder ->
      storageBuilder.replaceBySource({ it == entitySource }, builder)
    }
  }

  private fun buildEntities(): MutableEntityStorage {
    val builder = MutableEntityStorage.create()
    val currentStorage = WorkspaceModel.getInstance(project).currentSnapshot
    // Keyed by workspace URL across all modules, so a workspace shared by several IDE modules
    // yields one entity, tied to the first module's id.
    val workspaces = mutableMapOf<String, VgoWorkspaceEntity>()

    for (moduleEntity in currentStorage.entities(ModuleEntity::class.java)) {
      // Module entities without a bridge module are skipped entirely, including their cache
      // directory entity.
      val module = ModuleEntityUtils.findModule(moduleEntity, currentStorage) ?: continue
      VgoModulesRegistry.getInstance(project).getModules(module).forEach { vgoModule ->
        val moduleId = moduleEntity.symbolicId
        when (vgoModule) {
          is VgoStandaloneModule -> addStandaloneModule(builder, vgoModule, moduleId)
          is VgoWorkspaceModule -> addWorkspaceModule(builder, vgoModule, workspaces, moduleId)
        }
      }

      VgoUtil.getDependenciesRoot(project, module)?.let {
        val entity = VgoModuleCacheDirectoryEntity(it.toVirtualFileUrl(urlManager), entitySource)
        builder.addEntity(entity)
      }
    }

    // The summary resolves a module and an ancestor check for every dependency, so it is only
    // built when debug logging is on.
    if (LOG.isDebugEnabled) {
      val logText = logUpdateSummary(builder)
      LOG.debug(logText)
    }

    return builder
  }

  // Counts dependency roots by location; the checks run in order, so a root under the module's
  // dependencies root that is also under the project dir counts only in fromGoModulesRoot.
  private fun logUpdateSummary(builder: MutableEntityStorage): String {
    val nonDependencyEntities = builder.entitiesBySource { it == entitySource }
      .filterNot { it is VgoDependencyEntity }
      .toList()

    val moduleManager = ModuleManager.getInstance(project)
    val projectRoot = ProjectUtil.guessProjectDir(project)
    var nullRoots = 0
    var fromGoModulesRoot = 0
    var fromProjectRoot = 0
    var fromOtherPlace = 0
    val otherPlaces = mutableSetOf<String>()

    for (entity in builder.entities(VgoDependencyEntity::class.java)) {
      val entityRoot = entity.root?.let { it.virtualFile }
      // Falls back to the workspace's module id when the dependency is not linked to a standalone
      // module.
      val moduleName = entity.module?.moduleId?.name ?: entity.workspace?.moduleId?.name
      val module = moduleName?.let { moduleManager.findModuleByName(it) }
      val goModulesRoot = VgoUtil.getDependenciesRoot(project, module)
      when {
        entityRoot == null -> nullRoots++
        goModulesRoot != null && VfsUtil.isAncestor(goModulesRoot, entityRoot, false) -> fromGoModulesRoot++
        projectRoot != null && VfsUtil.isAncestor(projectRoot, entityRoot, false) -> fromProjectRoot++
        else -> {
          fromOtherPlace++
          otherPlaces.add(entityRoot.path)
        }
      }
    }

    // trimMargin strips each line up to and including the leading '|'.
    return """
      |doUpdate: updating workspace model with: ${logItems(nonDependencyEntities, true, project)}
      |Summary for VgoDependencyEntity: nullRoots=$nullRoots, fromGoModulesRoot=$fromGoModulesRoot, fromProjectRoot=$fromProjectRoot, fromOtherPlace=$fromOtherPlace
      |Entities from other places: ${logItems(otherPlaces, true, project)}
      """.trimMargin()
  }

  private fun refreshVfs() {
    val virtualFileManager = VirtualFileManager.getInstance()
    // The found files are discarded; the call is made so the VFS learns about files under each
    // dependency root.
    project.workspaceModel.currentSnapshot.entities(VgoDependencyEntity::class.java).forEach { depEntity ->
      depEntity.root?.url?.let { virtualFileManager.refreshAndFindFileByUrl(it) }
    }
  }

  // Adds the module entity first so each dependency can link to it.
  private fun addStandaloneModule(builder: MutableEntityStorage, vgoModule: VgoStandaloneModule, moduleId: ModuleId) {
    val moduleEntity = vgoModule.toWorkspaceEntity(moduleId)
    builder.addEntity(moduleEntity)
    for (dep in vgoModule.dependencies) {
      addDependency(builder, dep) {
        module = moduleEntity
        // With a vendor directory every dependency starts as internal, though addDependency may
        // override this for replaced ones.
        if (vgoModule.hasVendor(project)) {
          internal = true
        }
      }
    }
  }

  private fun addWorkspaceModule(builder: MutableEntityStorage,
                                 vgoModule: VgoWorkspaceModule,
                                 workspaces: MutableMap<String, VgoWorkspaceEntity>,
                                 moduleId: ModuleId) {
    // The workspace entity and its dependencies are created only the first time a URL is seen in
    // this build.
    val workspaceEntity = workspaces.getOrPut(vgoModule.workspace.goWork.url) { addWorkspace(builder, vgoModule.workspace, moduleId) }
    builder.modifyVgoWorkspaceEntity(workspaceEntity) {
      // the module entity shares the entity source of the workspace entity being modified
      builder.addEntity(VgoWorkspaceModuleEntity(vgoModule.importPath, urlManager.getOrCreateFromUrl(vgoModule.root.url), entitySource) {
        // Links the new module entity to the workspace entity being modified, not to a fresh one.
        workspace = this@modifyVgoWorkspaceEntity
        vgoModule.goVersion?.let {
          goVersion = it
        }
      })
    }
  }

  // Returns the entity returned by addEntity, which is what callers store in the workspaces map
  // and later modify.
  private fun addWorkspace(builder: MutableEntityStorage, vgoWorkspace: VgoWorkspace, moduleId: ModuleId): VgoWorkspaceEntity {
    val workspaceEntity = VgoWorkspaceEntity(moduleId, urlManager.getOrCreateFromUrl(vgoWorkspace.goWork.url), entitySource)
    val addedEntity = builder.addEntity(workspaceEntity)
    val mainModules = vgoWorkspace.mainModules.toSet()
    for (dep in vgoWorkspace.dependencies) {
      addDependency(builder, dep) {
        workspace = workspaceEntity
        // Only main modules get mainModule and a content-root-based internal flag; other
        // dependencies keep the defaults from toWorkspaceEntity.
        if (mainModules.contains(dep)) {
          mainModule = true
          internal = VgoLibraryRootsProvider.hasRootInsideProject(dep, contentRoots)
        }
      }
    }
    return addedEntity
  }

  // Adds the replacement entity first and then the dependency pointing at it; init runs for both,
  // so both get the same module or workspace link.
  private fun addDependency(
    builder: MutableEntityStorage,
    dep: VgoDependency,
    init: VgoDependencyEntityBuilder.() -> Unit,
  ) {
    // Throws IllegalArgumentException for any other VgoDependency implementation.
    require(dep is VgoDependencyImpl)
    val replace = dep.replace as VgoDependencyImpl?
    var replaceEntity: VgoDependencyEntityBuilder? = null
    if (replace != null) {
      replaceEntity = replace.toWorkspaceEntity {
        init()
        // Overrides whatever internal value init set. For example, under a vendored standalone
        // module init sets true, but a replacement rooted outside the content roots ends up false.
        internal = VgoLibraryRootsProvider.hasRootInsideProject(replace, contentRoots)
      }
    }
    if (replaceEntity != null) {
      builder.addEntity(replaceEntity)
    }
    builder.addEntity(
      dep.toWorkspaceEntity {
        init()
        replaceEntity?.let {
          replacement = it
          // The replaced dependency inherits the replacement's internal flag, so in that example
          // both entities end up not internal.
          internal = it.internal
        }
      }
    )
  }

  // goVersion is set only when the module has one; otherwise the entity keeps its default.
  private fun VgoStandaloneModule.toWorkspaceEntity(moduleId: ModuleId): VgoStandaloneModuleEntityBuilder =
    VgoStandaloneModuleEntity(moduleId,
                              importPath,
                              urlManager.getOrCreateFromUrl(root.url),
                              entitySource) {
      this@toWorkspaceEntity.goVersion?.let {
        goVersion = it
      }
    }

  private fun VgoDependencyImpl.toWorkspaceEntity(init: VgoDependencyEntityBuilder.() -> Unit): VgoDependencyEntityBuilder =
    VgoDependencyEntity(importPath, false, false, entitySource) {
      fillOutEntityBuilder(this, urlManager)
      init()
    }

  fun restoreModulesRegistry() {
    // Only the elapsed time is logged; exceptions from the restore propagate.
    val time: Long = TimeoutUtil.measureExecutionTime<RuntimeException> { doRestoreModulesRegistry() }
    LOG.debug("doRestoreModulesRegistry time: ", time)
  }

  private fun doRestoreModulesRegistry() {
    val entityStorage = WorkspaceModel.getInstance(project).currentSnapshot

    if (LOG.isDebugEnabled) {
      // Collected for the debug log only; the restore itself reads entities through
      // convertAllEntitiesToRegistryObjects.
      val registryEntities = entityStorage.entities(VgoStandaloneModuleEntity::class.java).asSequence() +
                             entityStorage.entities(VgoWorkspaceEntity::class.java).asSequence()
      LOG.debug("Restoring modules registry with: ", logItems(registryEntities.toList(), true, project))
    }

    val modules = convertAllEntitiesToRegistryObjects(entityStorage)
    val modulesRegistry = VgoModulesRegistry.getInstance(project)
    for ((moduleId, vgoModules) in modules.entrySet()) {
      // Module ids that no longer resolve, or have no bridge module, are skipped.
      val entity = entityStorage.resolve(moduleId) ?: continue
      val module = ModuleEntityUtils.findModule(entity, entityStorage) ?: continue
      // Null entries are dropped, and associateBy keeps the last module for a repeated root.
      modulesRegistry.restoreModules(module, vgoModules.filterNotNull().associateBy { it.root })
    }
  }

  // Each attempt builds a replacement outside the write action and applies it inside one. A false
  // result from replaceProjectModel means this attempt did not apply it, so the replacement is
  // rebuilt from a new snapshot.
  private fun updateWorkspaceModel(builder: EntityStorage) {
    val retryCount = 3
    for (i in 1..retryCount) {
      // Null means the snapshot already matches the builder, so nothing is written.
      val replacement = produceWorkspaceModelReplacement(builder) ?: return
      val replacementDone = WriteAction.computeAndWait<Boolean, Throwable> {
        (project.workspaceModel as WorkspaceModelInternal)
          .replaceProjectModel(replacement)
      }
      if (replacementDone) break
      LOG.warn("Failed to apply workspace model changes, attempt #$i")
      if (i == retryCount) {
        LOG.warn("Falling back to blocking update")
        // runInEdt may queue the block rather than wait for it, so update can return and refresh
        // the VFS before this fallback has been applied.
        runInEdt {
          runWriteAction {
            // The project may be closed before the queued action runs.
            if (!project.isDisposed) {
              project.workspaceModel.updateProjectModel("VGO model update") { current ->
                current.replaceBySource({ it == entitySource }, builder)
              }
            }
          }
        }
      }
    }
  }

  private fun produceWorkspaceModelReplacement(builder: EntityStorage): StorageReplacement? {
    // Works on a copy of the current storage, so the replacement can be computed without holding
    // the write lock.
    val snapshot = (project.workspaceModel as WorkspaceModelInternal).getBuilderSnapshot()
    snapshot.builder.replaceBySource({ it == entitySource }, builder)
    if (!snapshot.areEntitiesChanged()) {
      return null
    }
    return snapshot.getStorageReplacement()
  }
}
