/*
 * Converts between the workspace model entities stored for Go modules and the in-memory VgoModule
 * objects. Dependency data from go is written into entity builders. The stored standalone-module,
 * workspace, workspace-module and dependency entities are read back into VgoStandaloneModule,
 * VgoWorkspace and VgoWorkspaceModule instances, grouped by IDE module id. Replacement
 * dependencies are stored as entities of their own, so the reading side first sets them apart and
 * rebuilds them only nested under the dependency that points at them.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.vgo.GoListOutputParser
import com.selradex.vgo.project.VgoDependency
import com.selradex.vgo.project.VgoDependencyImpl
import com.selradex.vgo.project.VgoModule
import com.selradex.vgo.project.VgoStandaloneModule
import com.selradex.vgo.project.VgoWorkspace
import com.selradex.vgo.project.VgoWorkspaceModule
import com.selradex.vgo.project.workspaceModel.entities.VgoDependencyEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoDependencyEntityBuilder
import com.selradex.vgo.project.workspaceModel.entities.VgoStandaloneModuleEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceModuleEntity
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.virtualFile
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.util.containers.MultiMap

/** Whether the module vendors its dependencies: it has a vendor directory. */
internal fun VgoModule.hasVendor(project: Project): Boolean = !project.isDisposed && root.findChild("vendor")?.isDirectory == true

/** Puts what go reported of this dependency (version, folder, go version, indirect) into [builder]. */
internal fun VgoDependencyImpl.fillOutEntityBuilder(builder: VgoDependencyEntityBuilder, urlManager: VirtualFileUrlManager) {
  // Neither the import path nor the replacement is written here.
  builder.version = version
  // A dependency that go has not downloaded has no folder, so it gets a null root URL.
  builder.root = root?.toVirtualFileUrl(urlManager)
  builder.goVersion = goVersion
  builder.indirect = isIndirect
}

/**
 * The Go modules the stored entities describe, by the IDE module they belong to; a module whose folder no longer
 * exists is null. Replacements are kept with the dependencies they replace.
 */
internal fun convertAllEntitiesToRegistryObjects(storage: EntityStorage): MultiMap<ModuleId, VgoModule?> {
  val result = MultiMap<ModuleId, VgoModule?>()
  val dependencies = storage.entities(VgoDependencyEntity::class.java).toList()
  // Every entity that some dependency names as its replacement. These are left out of the module
  // lists below and come back only through toDependency.
  val replacements = dependencies.mapNotNullTo(HashSet()) { it.replacement }
  // The HashSet keeps each membership check constant-time.
  val ownDependencies = dependencies.filter { it !in replacements }

  for (entity in storage.entities(VgoStandaloneModuleEntity::class.java)) {
    val root = entity.root.virtualFile
    // All own dependencies are scanned for each module, so the cost grows as modules times
    // dependencies.
    val deps = ownDependencies.filter { it.module == entity }.map { it.toDependency() }
    // A module whose root folder no longer resolves still gets an entry, as null, under its IDE
    // module id.
    result.putValue(entity.moduleId, root?.let { VgoStandaloneModule(it, entity.importPath, entity.goVersion, deps) })
  }

  val workspaceModules = storage.entities(VgoWorkspaceModuleEntity::class.java).toList()
  for (entity in storage.entities(VgoWorkspaceEntity::class.java)) {
    val goWork = entity.goWork.virtualFile
    // A workspace whose go.work is gone gets one null entry and no entries for its modules.
    if (goWork == null) {
      result.putValue(entity.moduleId, null)
      continue
    }
    val deps = ownDependencies.filter { it.workspace == entity }
    // Main modules are the dependencies flagged mainModule. The full list includes them too, and
    // each list gets its own objects from separate toDependency calls.
    val buildList = GoListOutputParser.BuildList(deps.filter { it.mainModule }.map { it.toDependency() }, deps.map { it.toDependency() })
    // One VgoWorkspace is shared by all of its modules, so they all return the same dependency
    // list.
    val workspace = VgoWorkspace(buildList, goWork)
    for (module in workspaceModules.filter { it.workspace == entity }) {
      val root: VirtualFile? = module.root.virtualFile
      // Each workspace module is filed under the workspace entity's module id, not under an id of
      // its own.
      result.putValue(entity.moduleId, root?.let { VgoWorkspaceModule(it, module.importPath, module.goVersion, workspace) })
    }
  }
  return result
}

/**
 * Follows the replacement recursively, so a replaced dependency carries its whole replacement
 * chain.
 */
private fun VgoDependencyEntity.toDependency(): VgoDependency =
  VgoDependencyImpl(importPath, version, root?.virtualFile, goVersion, replacement?.toDependency(), indirect)
