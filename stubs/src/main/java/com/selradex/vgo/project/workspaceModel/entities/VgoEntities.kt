// Stand-in for the generated workspace model entities of the Go modules model (013_selradex): only the members it calls.
package com.selradex.vgo.project.workspaceModel.entities

import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** The folder go keeps downloaded modules in. */
interface VgoModuleCacheDirectoryEntity : WorkspaceEntity {
  val root: VirtualFileUrl
}

interface VgoModuleCacheDirectoryEntityBuilder : VgoModuleCacheDirectoryEntity, WorkspaceEntity.Builder<VgoModuleCacheDirectoryEntity> {
  override var root: VirtualFileUrl
}

fun VgoModuleCacheDirectoryEntity(root: VirtualFileUrl, entitySource: EntitySource,
                                  init: (VgoModuleCacheDirectoryEntityBuilder.() -> Unit)? = null): VgoModuleCacheDirectoryEntityBuilder =
  ModuleCacheDirectory(root, entitySource).also { init?.invoke(it) }

/** A Go module used on its own, in the IDE module [moduleId]. */
interface VgoStandaloneModuleEntity : WorkspaceEntity {
  val moduleId: ModuleId
  val importPath: String
  val root: VirtualFileUrl
  val goVersion: String?
}

interface VgoStandaloneModuleEntityBuilder : VgoStandaloneModuleEntity, WorkspaceEntity.Builder<VgoStandaloneModuleEntity> {
  override var moduleId: ModuleId
  override var importPath: String
  override var root: VirtualFileUrl
  override var goVersion: String?
}

fun VgoStandaloneModuleEntity(moduleId: ModuleId, importPath: String, root: VirtualFileUrl, entitySource: EntitySource,
                              init: (VgoStandaloneModuleEntityBuilder.() -> Unit)? = null): VgoStandaloneModuleEntityBuilder =
  StandaloneModule(moduleId, importPath, root, entitySource).also { init?.invoke(it) }

/** A go.work of the IDE module [moduleId]. */
interface VgoWorkspaceEntity : WorkspaceEntity {
  val moduleId: ModuleId
  val goWork: VirtualFileUrl
}

interface VgoWorkspaceEntityBuilder : VgoWorkspaceEntity, WorkspaceEntity.Builder<VgoWorkspaceEntity> {
  override var moduleId: ModuleId
  override var goWork: VirtualFileUrl
}

fun VgoWorkspaceEntity(moduleId: ModuleId, goWork: VirtualFileUrl, entitySource: EntitySource,
                       init: (VgoWorkspaceEntityBuilder.() -> Unit)? = null): VgoWorkspaceEntityBuilder =
  Workspace(moduleId, goWork, entitySource).also { init?.invoke(it) }

/** Changes a stored workspace entity. */
fun MutableEntityStorage.modifyVgoWorkspaceEntity(entity: VgoWorkspaceEntity, modification: VgoWorkspaceEntityBuilder.() -> Unit): VgoWorkspaceEntity =
  (entity as VgoWorkspaceEntityBuilder).apply(modification)

/** A main module of a go.work. */
interface VgoWorkspaceModuleEntity : WorkspaceEntity {
  val importPath: String
  val root: VirtualFileUrl
  val goVersion: String?
  val workspace: VgoWorkspaceEntity?
}

interface VgoWorkspaceModuleEntityBuilder : VgoWorkspaceModuleEntity, WorkspaceEntity.Builder<VgoWorkspaceModuleEntity> {
  override var importPath: String
  override var root: VirtualFileUrl
  override var goVersion: String?
  override var workspace: VgoWorkspaceEntityBuilder?
}

fun VgoWorkspaceModuleEntity(importPath: String, root: VirtualFileUrl, entitySource: EntitySource,
                             init: (VgoWorkspaceModuleEntityBuilder.() -> Unit)? = null): VgoWorkspaceModuleEntityBuilder =
  WorkspaceModule(importPath, root, entitySource).also { init?.invoke(it) }

/** A module of the build list of a standalone module or of a workspace. */
interface VgoDependencyEntity : WorkspaceEntity {
  val importPath: String
  val internal: Boolean
  val mainModule: Boolean
  val version: String?
  val root: VirtualFileUrl?
  val goVersion: String?
  val indirect: Boolean
  val module: VgoStandaloneModuleEntity?
  val workspace: VgoWorkspaceEntity?
  val replacement: VgoDependencyEntity?
}

interface VgoDependencyEntityBuilder : VgoDependencyEntity, WorkspaceEntity.Builder<VgoDependencyEntity> {
  override var importPath: String
  override var internal: Boolean
  override var mainModule: Boolean
  override var version: String?
  override var root: VirtualFileUrl?
  override var goVersion: String?
  override var indirect: Boolean
  override var module: VgoStandaloneModuleEntityBuilder?
  override var workspace: VgoWorkspaceEntityBuilder?
  override var replacement: VgoDependencyEntityBuilder?
}

fun VgoDependencyEntity(importPath: String, internal: Boolean, mainModule: Boolean, entitySource: EntitySource,
                        init: (VgoDependencyEntityBuilder.() -> Unit)? = null): VgoDependencyEntityBuilder =
  Dependency(importPath, internal, mainModule, entitySource).also { init?.invoke(it) }

/**
 * Each of these builders returns itself from toStoredEntity and ignores the storage, so the object
 * a caller builds is the same object it later reads as the stored entity; in the workspace model,
 * storing a builder gives back a separate entity held by the storage.
 */
private class ModuleCacheDirectory(override var root: VirtualFileUrl, override var entitySource: EntitySource) : VgoModuleCacheDirectoryEntityBuilder {
  override fun toStoredEntity(storage: MutableEntityStorage): VgoModuleCacheDirectoryEntity = this
  override fun toString(): String = "VgoModuleCacheDirectoryEntity($root)"
}

private class StandaloneModule(override var moduleId: ModuleId, override var importPath: String, override var root: VirtualFileUrl,
                               override var entitySource: EntitySource) : VgoStandaloneModuleEntityBuilder {
  override var goVersion: String? = null
  override fun toStoredEntity(storage: MutableEntityStorage): VgoStandaloneModuleEntity = this
  override fun toString(): String = "VgoStandaloneModuleEntity($importPath, $root)"
}

private class Workspace(override var moduleId: ModuleId, override var goWork: VirtualFileUrl, override var entitySource: EntitySource) :
  VgoWorkspaceEntityBuilder {
  override fun toStoredEntity(storage: MutableEntityStorage): VgoWorkspaceEntity = this
  override fun toString(): String = "VgoWorkspaceEntity($goWork)"
}

private class WorkspaceModule(override var importPath: String, override var root: VirtualFileUrl, override var entitySource: EntitySource) :
  VgoWorkspaceModuleEntityBuilder {
  override var goVersion: String? = null
  override var workspace: VgoWorkspaceEntityBuilder? = null
  override fun toStoredEntity(storage: MutableEntityStorage): VgoWorkspaceModuleEntity = this
  override fun toString(): String = "VgoWorkspaceModuleEntity($importPath, $root)"
}

private class Dependency(override var importPath: String, override var internal: Boolean, override var mainModule: Boolean,
                         override var entitySource: EntitySource) : VgoDependencyEntityBuilder {
  override var version: String? = null
  override var root: VirtualFileUrl? = null
  override var goVersion: String? = null
  override var indirect: Boolean = false
  override var module: VgoStandaloneModuleEntityBuilder? = null
  override var workspace: VgoWorkspaceEntityBuilder? = null
  override var replacement: VgoDependencyEntityBuilder? = null
  override fun toStoredEntity(storage: MutableEntityStorage): VgoDependencyEntity = this
  override fun toString(): String = "VgoDependencyEntity($importPath, $version)"
}
