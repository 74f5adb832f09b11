// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.impl.indices

import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData

/** An index from entity data to values. */
interface WorkspaceMutableIndex<T> {
  fun index(entity: WorkspaceEntityData<*>, data: T)
  fun remove(entity: WorkspaceEntityData<*>, data: T)
}
