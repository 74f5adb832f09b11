// Stand-in for the host IDE platform's workspace model storage: only the members this project calls.
package com.intellij.platform.workspace.storage.metadata.model

/** What the storage knows of an entity type: its name. */
class EntityMetadata(val fqName: String)
