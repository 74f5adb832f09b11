/*
 * Declares the workspace entity for a vendor directory of an IDE module, its mutable builder with
 * the same two fields, and two factory functions; both factories end in
 * GoVendorDirectoryEntityType with the module id, directory URL and entity source.
 */
package com.selradex.vendor.workspaceModel

import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** A vendor directory of the IDE module [moduleId]: its files are indexed as library sources. */
interface GoVendorDirectoryEntity : WorkspaceEntity {
  val moduleId: ModuleId
  val directory: VirtualFileUrl
}

/**
 * Mutable counterpart of the entity: moduleId and directory are settable vars here, while the
 * entity exposes them read-only.
 */
interface GoVendorDirectoryEntityBuilder : WorkspaceEntity.Builder<GoVendorDirectoryEntity> {
  var moduleId: ModuleId
  var directory: VirtualFileUrl
}

fun GoVendorDirectoryEntity(moduleId: ModuleId, directory: VirtualFileUrl, entitySource: EntitySource,
                            init: (GoVendorDirectoryEntityBuilder.() -> Unit)? = null): GoVendorDirectoryEntityBuilder =
  GoVendorDirectoryEntityType(moduleId, directory, entitySource, init)

/**
 * Same as the factory above, but with no init block to adjust the builder.
 */
fun createGoVendorDirectoryEntity(moduleId: ModuleId, directory: VirtualFileUrl, entitySource: EntitySource): GoVendorDirectoryEntityBuilder =
  GoVendorDirectoryEntity(moduleId, directory, entitySource)
