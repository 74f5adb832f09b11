// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.impl.WorkspaceModelInternal
import com.intellij.platform.workspace.jps.entities.ModuleEntityImpl
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.query.CollectionQuery
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManagerImpl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.transform

/**
 * The project's workspace model: entities in one storage, starting with one entity per module of the project. A change
 * is applied when it was made from the current version, and each change reaches the [eventLog] collectors.
 */
@Service(Service.Level.PROJECT)
class WorkspaceModel(project: Project) : WorkspaceModelInternal {
  private val events = MutableSharedFlow<VersionedStorageChange>(extraBufferCapacity = 16)
  private val urlManager = VirtualFileUrlManagerImpl()
  private var version = 0L

  @Volatile
  override var currentSnapshot: ImmutableEntityStorage = MutableEntityStorage.create().also { storage ->
    ModuleManager.getInstance(project).modules.forEach { storage.addEntity(ModuleEntityImpl(it, ProjectModelEntitySource)) }
  }.toSnapshot()
    private set

  val eventLog: Flow<VersionedStorageChange> get() = events

  /** Announces a change of the model to the [eventLog] collectors. */
  fun changed(event: Any) {
    events.tryEmit(event as? VersionedStorageChange ?: VersionedStorageChange(currentSnapshot, currentSnapshot))
  }

  fun getVirtualFileUrlManager(): VirtualFileUrlManager = urlManager

  @Synchronized
  override fun getBuilderSnapshot(): BuilderSnapshot = BuilderSnapshot(version, MutableEntityStorage.from(currentSnapshot))

  override fun replaceWorkspaceModel(description: String, replacement: StorageReplacement): Boolean = replaceProjectModel(replacement)

  @Synchronized
  override fun replaceProjectModel(replacement: StorageReplacement): Boolean {
    if (replacement.version != version) return false
    apply(replacement.builder)
    return true
  }

  override fun <T : WorkspaceEntity> flowOfNewElements(query: CollectionQuery<T>): Flow<T> = events.transform { change ->
    change.getChanges(query.entityClass).forEach { if (it is com.intellij.platform.workspace.storage.EntityChange.Added) emit(it.newEntity) }
  }

  suspend fun update(description: String, updater: (MutableEntityStorage) -> Unit) = updateProjectModel(description, updater)

  @Synchronized
  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) {
    val builder = MutableEntityStorage.from(currentSnapshot)
    updater(builder)
    apply(builder)
  }

  private fun apply(builder: MutableEntityStorage) {
    val before = currentSnapshot
    currentSnapshot = builder.toSnapshot()
    version++
    events.tryEmit(VersionedStorageChange(before, currentSnapshot))
  }

  private object ProjectModelEntitySource : EntitySource

  companion object {
    @JvmStatic
    fun getInstance(project: Project): WorkspaceModel = project.service()
  }
}

/** A copy of the model at [version] to change and then offer as a replacement. */
class BuilderSnapshot(val version: Long, val builder: MutableEntityStorage) {
  fun areEntitiesChanged(): Boolean = builder.hasChanges()

  fun getStorageReplacement(): StorageReplacement = StorageReplacement(version, builder)
}

/** The new content of the model, made from the model at [version]. */
class StorageReplacement(val version: Long, val builder: MutableEntityStorage)
