// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.workspaceModel.ide.impl.legacyBridge.module

import com.intellij.openapi.module.Module
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntityImpl
import com.intellij.platform.workspace.storage.EntityStorage

object ModuleEntityUtils {
  /** The module [entity] stands for. */
  @JvmStatic
  fun findModule(entity: ModuleEntity, storage: EntityStorage): Module? = (entity as? ModuleEntityImpl)?.module?.takeUnless { it.isDisposed }
}
