/*
 * Keeps the Go integration manager's tracked modules in step with the IDE's modules by collecting
 * the workspace model event log in the given coroutine scope. Collection starts only when
 * subscribe is called and lasts as long as the scope. Added module entities are looked up by name
 * in ModuleManager. Removed ones are resolved against the storage from before the change, because
 * the current storage no longer holds them.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.log.logger
import com.selradex.vgo.VgoIntegrationManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityChange
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.ModuleEntityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tracks the modules added to the workspace model and stops tracking the removed ones, as the changes come. */
class VgoWorkspaceModelAsyncChangeListener(private val project: Project, private val cs: CoroutineScope) {
  fun subscribe() {
    cs.launch {
      WorkspaceModel.getInstance(project).eventLog.collect { event ->
        if (project.isDisposed) return@collect
        val manager = VgoIntegrationManager.getInstance(project)
        for (change in event.getChanges(ModuleEntity::class.java)) {
          // Replaced changes match neither branch, so an edited or renamed module is neither
          // tracked nor untracked.
          when (change) {
            is EntityChange.Added -> ModuleManager.getInstance(project).findModuleByName(change.newEntity.name)?.let {
              LOG.debug("Module added: ", it)
              manager.trackModule(it)
            }
            is EntityChange.Removed -> ModuleEntityUtils.findModule(change.oldEntity, event.storageBefore)?.let {
              LOG.debug("Module removed: ", it)
              manager.untrackModule(it)
            }
          }
        }
      }
    }
  }

  private companion object {
    val LOG = logger("#go-project-model", VgoWorkspaceModelAsyncChangeListener::class.java)
  }
}
