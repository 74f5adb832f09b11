// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.impl

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.indices.WorkspaceMutableIndex
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import java.util.concurrent.atomic.AtomicLong

/** The number of a stored entity. */
data class EntityId(val value: Long)

/** The fields of an entity, as a generated entity keeps them. */
abstract class WorkspaceEntityData<E : WorkspaceEntity> {
  lateinit var entitySource: EntitySource
  private val id = EntityId(ids.incrementAndGet())

  fun createEntityId(): EntityId = id

  abstract fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<E>
  abstract fun createEntity(snapshot: EntityStorageInstrumentation): E
  abstract fun getMetadata(): EntityMetadata
  abstract fun getEntityInterface(): Class<out WorkspaceEntity>
  abstract fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*>
  abstract fun getRequiredParents(): List<Class<out WorkspaceEntity>>
  abstract fun equalsIgnoringEntitySource(other: Any?): Boolean
  abstract fun hashCodeIgnoringEntitySource(): Int

  private companion object {
    val ids = AtomicLong()
  }
}

/** Entity data that links to other entities by their symbolic ids. */
interface SoftLinkable {
  fun getLinks(): Set<SymbolicEntityId<*>>
  fun index(index: WorkspaceMutableIndex<SymbolicEntityId<*>>)
  fun updateLinksIndex(prev: Set<SymbolicEntityId<*>>, index: WorkspaceMutableIndex<SymbolicEntityId<*>>)
  fun updateLink(oldLink: SymbolicEntityId<*>, newLink: SymbolicEntityId<*>): Boolean
}

/** A stored entity reading its fields from [data]; equal when their data are. */
abstract class WorkspaceEntityBase(val data: WorkspaceEntityData<*>) : WorkspaceEntity {
  private var snapshot: EntityStorage? = null
  private var id: EntityId? = null

  fun setSnapshot(snapshot: EntityStorage) {
    this.snapshot = snapshot
  }

  fun setId(id: EntityId) {
    this.id = id
  }

  override val entitySource: EntitySource get() = data.entitySource

  override fun equals(other: Any?): Boolean = other is WorkspaceEntityBase && other.javaClass == javaClass && other.data == data

  override fun hashCode(): Int = data.hashCode()
}

/** The builder of a generated entity: it fills [result], made on first use. */
abstract class ModifiableWorkspaceEntityBase<T : WorkspaceEntity, E : WorkspaceEntityData<T>>(protected var result: E?) : WorkspaceEntity.Builder<T> {
  private var diff: MutableEntityStorage? = null
  private var id: EntityId? = null

  fun setDiff(diff: MutableEntityStorage) {
    this.diff = diff
  }

  fun setId(id: EntityId) {
    this.id = id
  }

  protected abstract fun createEntityData(): E

  fun getEntityData(): E = result ?: createEntityData().also { result = it }

  override fun toStoredEntity(storage: MutableEntityStorage): T = getEntityData().createEntity(storage as EntityStorageInstrumentation)
}
