/*
 * Holds the stored fields of a vendor-directory workspace entity, a module reference and a
 * directory URL, and turns them into live entities or builders bound to a storage. The module
 * reference is the only symbolic link, so getLinks, the link index and link renaming all act on
 * moduleId alone. Both fields are lateinit and must be set before comparing, hashing, indexing or
 * linking, or Kotlin throws on first access.
 */
package com.selradex.vendor.workspaceModel.impl

import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.SoftLinkable
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.impl.indices.WorkspaceMutableIndex
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

internal class GoVendorDirectoryEntityData : WorkspaceEntityData<GoVendorDirectoryEntity>(), SoftLinkable {
  lateinit var moduleId: ModuleId
  lateinit var directory: VirtualFileUrl

  /**
   * Lets callers check the lateinit fields before touching them, since reading an unset one
   * throws.
   */
  internal fun isModuleIdInitialized(): Boolean = ::moduleId.isInitialized

  internal fun isDirectoryInitialized(): Boolean = ::directory.isInitialized

  /**
   * Returns a fresh set holding just moduleId, the one reference other entities can rename.
   */
  override fun getLinks(): Set<SymbolicEntityId<*>> {
    val result = HashSet<SymbolicEntityId<*>>()
    result.add(moduleId)
    return result
  }

  override fun index(index: WorkspaceMutableIndex<SymbolicEntityId<*>>
  ) {
    index.index(this, moduleId)
  }

  /**
   * Brings the index from the previous links to the current one: with prev {A} and moduleId B, B
   * is indexed and A removed; with prev {B}, nothing changes.
   */
  override fun updateLinksIndex(prev: Set<SymbolicEntityId<*>>,
                                index: WorkspaceMutableIndex<SymbolicEntityId<*>>
  ) {
    val mutablePreviousSet = HashSet(prev)
    val removedModuleId = mutablePreviousSet.remove(moduleId)
    if (!removedModuleId) {
      index.index(this, moduleId)
    }
    for (removed in mutablePreviousSet) {
      index.remove(this, removed)
    }
  }

  /**
   * Replaces moduleId only when it equals oldLink and reports whether it did; newLink is cast to
   * ModuleId, so it must be one.
   */
  override fun updateLink(oldLink: SymbolicEntityId<*>, newLink: SymbolicEntityId<*>): Boolean {
    var changed = false
    val moduleIdData = (moduleId == oldLink).let {
      if (it) {
        changed = true
        newLink as ModuleId
      }
      else null
    }
    if (moduleIdData != null) {
      moduleId = moduleIdData
    }
    return changed
  }

  /**
   * Produces a builder tied to the given mutable storage, with an id taken from createEntityId.
   */
  override fun wrapAsModifiable(diff: MutableEntityStorage
  ): WorkspaceEntity.Builder<GoVendorDirectoryEntity> {
    val modifiable = GoVendorDirectoryEntityImpl.Builder(null)
    modifiable.setDiff(diff)
    modifiable.setId(createEntityId())
    return modifiable
  }

  /**
   * The snapshot runs the lambda to build an entity view over this data object, attaching the
   * snapshot and the same entity id.
   */
  override fun createEntity(snapshot: EntityStorageInstrumentation
  ): GoVendorDirectoryEntity {
    val entityId = createEntityId()
    return snapshot.initializeEntity(entityId) {
      val entity = GoVendorDirectoryEntityImpl(this)
      entity.setSnapshot(snapshot as EntityStorage)
      entity.setId(entityId)
      entity
    }
  }

  /**
   * Metadata is looked up by the entity interface's fully qualified name, so that string must
   * match the interface.
   */
  override fun getMetadata(): EntityMetadata {
    return MetadataStorageImpl.getMetadataByTypeFqn(
      "com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity") as EntityMetadata
  }

  override fun getEntityInterface(): Class<out WorkspaceEntity> {
    return GoVendorDirectoryEntity::class.java
  }

  /**
   * Parents are ignored; a new entity is built from the three stored values.
   */
  override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>
  ): WorkspaceEntity.Builder<*> {
    return GoVendorDirectoryEntity(moduleId, directory, entitySource)
  }

  /**
   * An empty list means this entity needs no parent.
   */
  override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
    val res = ArrayList<Class<out WorkspaceEntity>>()
    return res
  }

  /**
   * Two records are equal only when source, module and directory all match.
   */
  override fun equals(other: Any?): Boolean {
    if (other == null) return false
    if (this::class != other::class) return false

    other as GoVendorDirectoryEntityData

    if (this.entitySource != other.entitySource) return false
    if (this.moduleId != other.moduleId) return false
    if (this.directory != other.directory) return false

    return true
  }

  override fun equalsIgnoringEntitySource(other: Any?): Boolean {
    if (other == null) return false
    if (this::class != other::class) return false

    other as GoVendorDirectoryEntityData

    if (this.moduleId != other.moduleId) return false
    if (this.directory != other.directory) return false

    return true
  }

  override fun hashCode(): Int {
    var result = entitySource.hashCode()
    result = 31 * result + moduleId.hashCode()
    result = 31 * result + directory.hashCode()
    return result
  }

  /**
   * Seeds with the class hash instead of entitySource, so it agrees with
   * equalsIgnoringEntitySource.
   */
  override fun hashCodeIgnoringEntitySource(): Int {
    var result = this::class.hashCode()
    result = 31 * result + moduleId.hashCode()
    result = 31 * result + directory.hashCode()
    return result
  }
}
