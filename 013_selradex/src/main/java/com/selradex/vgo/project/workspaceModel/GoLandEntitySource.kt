package com.selradex.vgo.project.workspaceModel

import com.intellij.platform.workspace.storage.EntitySource

/** The source of the workspace model entities the Go modules model makes. */
object GoLandEntitySource : EntitySource {
  override fun toString(): String = "GoLandEntitySource"
}
