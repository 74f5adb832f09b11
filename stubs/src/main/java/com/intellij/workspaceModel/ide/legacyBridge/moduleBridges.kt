// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ModuleBridges")

package com.intellij.workspaceModel.ide.legacyBridge

import com.intellij.openapi.module.Module
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntityStorage

fun Module.findModuleEntity(entityStorage: EntityStorage): ModuleEntity? = entityStorage.resolve(ModuleId(name))
