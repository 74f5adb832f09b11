// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.impl.EntityId
import com.intellij.platform.workspace.storage.impl.SoftLinkable
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation

/** Who made an entity; replacing by source swaps all entities of one maker at once. */
interface EntitySource

/** The persistent name of an entity that others link to. */
interface SymbolicEntityId<out E : WorkspaceEntityWithSymbolicId> {
  val presentableName: String
}

interface WorkspaceEntity {
  val entitySource: EntitySource

  /** A new or modified entity, before it is stored. */
  interface Builder<T : WorkspaceEntity> : WorkspaceEntity {
    override var entitySource: EntitySource

    /** The entity [storage] keeps for this builder. */
    fun toStoredEntity(storage: MutableEntityStorage): T
  }
}

interface WorkspaceEntityWithSymbolicId : WorkspaceEntity {
  val symbolicId: SymbolicEntityId<WorkspaceEntityWithSymbolicId>
}

/** The kind of an entity: its interface and the class of its builder (made with a single nullable argument). */
abstract class EntityType<E : WorkspaceEntity, B : WorkspaceEntity.Builder<E>> {
  abstract val entityClass: Class<E>
  abstract val entityImplBuilderClass: Class<*>

  @Suppress("UNCHECKED_CAST")
  fun builder(): B {
    val constructor = entityImplBuilderClass.declaredConstructors.first { it.parameterCount == 1 }
    constructor.isAccessible = true
    return constructor.newInstance(null) as B
  }
}

/** A set of entities. */
interface EntityStorage {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>

  fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean): Sequence<WorkspaceEntity>

  fun <E : WorkspaceEntityWithSymbolicId> resolve(id: SymbolicEntityId<E>): E?

  /** The entities of [entityClass] that link to [id]. */
  fun <E : WorkspaceEntity> referrers(id: SymbolicEntityId<*>, entityClass: Class<E>): Sequence<E>
}

interface ImmutableEntityStorage : EntityStorage

interface MutableEntityStorage : EntityStorage {
  fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T

  /** Drops the entities whose source passes [sourceFilter] and takes those of [replaceWith] instead. */
  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage)

  /** Whether entities were added or removed since this storage was made. */
  fun hasChanges(): Boolean

  fun toSnapshot(): ImmutableEntityStorage

  companion object {
    @JvmStatic
    fun create(): MutableEntityStorage = EntityStorageImpl(emptyList())

    @JvmStatic
    fun from(storage: EntityStorage): MutableEntityStorage = EntityStorageImpl(storage.entities(WorkspaceEntity::class.java).toList())
  }
}

/** Entities kept in a list, compared by equality. */
internal class EntityStorageImpl(initial: List<WorkspaceEntity>) : MutableEntityStorage, ImmutableEntityStorage, EntityStorageInstrumentation {
  private val list = ArrayList(initial)
  private var changed = false

  @Synchronized
  private fun all(): List<WorkspaceEntity> = ArrayList(list)

  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = all().asSequence().filterIsInstance(entityClass)

  override fun entitiesBySource(sourceFilter: (EntitySource) -> Boolean): Sequence<WorkspaceEntity> =
    all().asSequence().filter { sourceFilter(it.entitySource) }

  @Suppress("UNCHECKED_CAST")
  override fun <E : WorkspaceEntityWithSymbolicId> resolve(id: SymbolicEntityId<E>): E? =
    all().firstOrNull { it is WorkspaceEntityWithSymbolicId && it.symbolicId == id } as E?

  override fun <E : WorkspaceEntity> referrers(id: SymbolicEntityId<*>, entityClass: Class<E>): Sequence<E> =
    entities(entityClass).filter { ((it as? WorkspaceEntityBase)?.data as? SoftLinkable)?.getLinks()?.contains(id) == true }

  @Synchronized
  override fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T {
    val stored = entity.toStoredEntity(this)
    list.add(stored)
    changed = true
    return stored
  }

  @Synchronized
  override fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
    val removed = list.filter { sourceFilter(it.entitySource) }
    val added = replaceWith.entitiesBySource(sourceFilter).toList()
    list.removeAll { sourceFilter(it.entitySource) }
    list.addAll(added)
    if (removed.groupingBy { it }.eachCount() != added.groupingBy { it }.eachCount()) changed = true
  }

  override fun hasChanges(): Boolean = changed

  override fun toSnapshot(): ImmutableEntityStorage = EntityStorageImpl(all())

  override fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T = newInstance()
}

/** An entity that was added to or removed from the model. */
sealed class EntityChange<T : WorkspaceEntity> {
  class Added<T : WorkspaceEntity>(val newEntity: T) : EntityChange<T>()
  class Removed<T : WorkspaceEntity>(val oldEntity: T) : EntityChange<T>()
}

/** A change of the model from [storageBefore] to [storageAfter]. */
class VersionedStorageChange(val storageBefore: EntityStorage, val storageAfter: EntityStorage) {
  fun <T : WorkspaceEntity> getChanges(entityClass: Class<T>): List<EntityChange<T>> {
    val before = storageBefore.entities(entityClass).toList()
    val after = storageAfter.entities(entityClass).toList()
    return before.filter { it !in after }.map { EntityChange.Removed(it) } + after.filter { it !in before }.map { EntityChange.Added(it) }
  }
}
