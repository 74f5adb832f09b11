// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.backend.workspace.impl

import com.intellij.platform.backend.workspace.BuilderSnapshot
import com.intellij.platform.backend.workspace.StorageReplacement
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.query.CollectionQuery
import kotlinx.coroutines.flow.Flow

interface WorkspaceModelInternal {
  val currentSnapshot: ImmutableEntityStorage

  fun getBuilderSnapshot(): BuilderSnapshot

  /** Applies [replacement] unless the model changed since it was made; returns whether it did. */
  fun replaceWorkspaceModel(description: String, replacement: StorageReplacement): Boolean

  fun replaceProjectModel(replacement: StorageReplacement): Boolean

  /** The entities of [query] as they are added. */
  fun <T : WorkspaceEntity> flowOfNewElements(query: CollectionQuery<T>): Flow<T>
}
