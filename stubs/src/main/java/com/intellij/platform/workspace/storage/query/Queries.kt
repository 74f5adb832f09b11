// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.query

import com.intellij.platform.workspace.storage.WorkspaceEntity

/** A query for all entities of one class. */
class CollectionQuery<T : WorkspaceEntity>(val entityClass: Class<T>)

inline fun <reified T : WorkspaceEntity> entities(): CollectionQuery<T> = CollectionQuery(T::class.java)
