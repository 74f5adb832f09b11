/*
 * Describes the vendor directory workspace entity type and links the entity interface to its
 * builder implementation class. It also offers a factory that returns a builder with the required
 * fields already filled.
 */
package com.selradex.vendor.workspaceModel

import com.selradex.vendor.workspaceModel.impl.GoVendorDirectoryEntityImpl
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

object GoVendorDirectoryEntityType : EntityType<GoVendorDirectoryEntity, GoVendorDirectoryEntityBuilder>() {
  override val entityClass: Class<GoVendorDirectoryEntity>
    get() = GoVendorDirectoryEntity::class.java

  override val entityImplBuilderClass: Class<*>
    get() = GoVendorDirectoryEntityImpl.Builder::class.java

  operator fun invoke(moduleId: ModuleId,
                      directory: VirtualFileUrl,
                      entitySource: EntitySource,
                      init: (GoVendorDirectoryEntityBuilder.() -> Unit)? = null): GoVendorDirectoryEntityBuilder {
    // The required fields are assigned before the optional init block runs, so init sees them and
    // can overwrite them.
    return builder().also {
      it.moduleId = moduleId
      it.directory = directory
      it.entitySource = entitySource
      if (init != null) it.init()
    }
  }
}
