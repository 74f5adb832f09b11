/*
 * Implements the vendor directory entity and its builder over one data class,
 * GoVendorDirectoryEntityData. The stored entity holds no fields of its own and reads moduleId and
 * directory from its data source on each access. The Builder reads and writes entitySource,
 * moduleId and directory straight through getEntityData(), and createEntityData supplies an empty
 * data object for it.
 */
package com.selradex.vendor.workspaceModel.impl

import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity
import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntityBuilder
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** A stored vendor directory entity: it reads its fields from [dataSource]. */
internal class GoVendorDirectoryEntityImpl(private val dataSource: GoVendorDirectoryEntityData) : WorkspaceEntityBase(dataSource), GoVendorDirectoryEntity {
  override val moduleId: ModuleId get() = dataSource.moduleId
  override val directory: VirtualFileUrl get() = dataSource.directory

  /**
   * Prints the module name and directory URL rather than object identity, so log lines show which
   * vendor folder is meant.
   */
  override fun toString(): String = "GoVendorDirectoryEntity(${moduleId.name}, ${directory.url})"

  internal class Builder(result: GoVendorDirectoryEntityData?) :
    ModifiableWorkspaceEntityBase<GoVendorDirectoryEntity, GoVendorDirectoryEntityData>(result), GoVendorDirectoryEntityBuilder {
    override fun createEntityData(): GoVendorDirectoryEntityData = GoVendorDirectoryEntityData()

    /**
     * Setters write into the entity data itself, so the builder keeps no separate copy of any
     * field.
     */
    override var entitySource: EntitySource
      get() = getEntityData().entitySource
      set(value) {
        getEntityData().entitySource = value
      }

    override var moduleId: ModuleId
      get() = getEntityData().moduleId
      set(value) {
        getEntityData().moduleId = value
      }

    override var directory: VirtualFileUrl
      get() = getEntityData().directory
      set(value) {
        getEntityData().directory = value
      }
  }
}

/** The metadata of the entity types of this package, by their names. */
internal object MetadataStorageImpl {
  /**
   * Metadata is built from the type name alone.
   */
  fun getMetadataByTypeFqn(fqName: String): Any = EntityMetadata(fqName)
}
