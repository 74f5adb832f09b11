// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.instrumentation

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.EntityId

/** A storage generated entities are made in. */
interface EntityStorageInstrumentation : EntityStorage {
  fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T
}
