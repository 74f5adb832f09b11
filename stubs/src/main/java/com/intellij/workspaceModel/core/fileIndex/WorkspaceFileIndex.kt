// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.workspaceModel.core.fileIndex

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** The kind of files a file set holds. */
enum class WorkspaceFileKind { CONTENT, TEST_CONTENT, EXTERNAL, EXTERNAL_SOURCE, CUSTOM }

/** What a contributor attaches to a file set. */
interface WorkspaceFileSetData

/** Takes the file sets and excluded roots contributors register for entities. */
interface WorkspaceFileSetRegistrar {
  fun registerFileSet(root: VirtualFileUrl, kind: WorkspaceFileKind, entity: WorkspaceEntity, customData: WorkspaceFileSetData?)

  fun registerExcludedRoot(excludedRoot: VirtualFileUrl, excludedFrom: WorkspaceFileKind, entity: WorkspaceEntity)
}

/** Tells the file index which files the entities of [entityClass] bring in. */
interface WorkspaceFileIndexContributor<E : WorkspaceEntity> {
  val entityClass: Class<E>

  fun registerFileSets(entity: E, registrar: WorkspaceFileSetRegistrar, storage: EntityStorage)
}
