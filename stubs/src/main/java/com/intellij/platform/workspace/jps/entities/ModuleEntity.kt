// Stand-in for the host IDE platform's workspace model entities: only the members this project calls.
package com.intellij.platform.workspace.jps.entities

import com.intellij.openapi.module.Module
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.SymbolicEntityId
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.WorkspaceEntityWithSymbolicId

data class ModuleId(val name: String) : SymbolicEntityId<ModuleEntity> {
  override val presentableName: String get() = name
}

/** A module of the project as the workspace model holds it. */
interface ModuleEntity : WorkspaceEntityWithSymbolicId {
  val name: String
  override val symbolicId: ModuleId
}

/** The entity of a project [module]; equal when the names are. */
class ModuleEntityImpl(val module: Module, override var entitySource: EntitySource) : ModuleEntity, WorkspaceEntity.Builder<ModuleEntity> {
  override val name: String get() = module.name
  override val symbolicId: ModuleId get() = ModuleId(name)

  override fun toStoredEntity(storage: MutableEntityStorage): ModuleEntity = this

  override fun equals(other: Any?): Boolean = other is ModuleEntityImpl && other.name == name

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = "ModuleEntity($name)"
}
