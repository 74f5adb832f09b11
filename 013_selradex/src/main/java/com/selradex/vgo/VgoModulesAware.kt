package com.selradex.vgo

import com.selradex.log.logger
import com.selradex.vgo.project.VgoModulesRegistry
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectReloadContext
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemRefreshStatus
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

/**
 * Reloads the Go modules of the settings files (go.mod, go.work) of one IDE module when they change: `go list` gives
 * their build lists, which go to the [VgoModulesRegistry]; then the tracker is told.
 */
open class VgoModulesAware(protected val myTracker: VgoStatusTracker) {
  protected val myModule: Module get() = myTracker.myModule

  open fun reloadProject(context: ExternalSystemProjectReloadContext) {
    FileDocumentManager.getInstance().saveAllDocuments()
    val files = context.settingsFilesContext
    val updateAllModules = context.hasUndefinedModifications || files.deleted.isNotEmpty() || files.created.isNotEmpty() ||
                           files.updated.any { it.endsWith("go.work") }
    val taskKey = if (updateAllModules) "go.vgo.all.modules.status.task" else VgoStatusTracker.getTaskKey(files.updated)
    val indicator = myTracker.myUpdateProgressManager.startUpdate(taskKey)
    val paths = if (updateAllModules) getSettingsFiles() else files.updated
    val goFiles = findGoModuleSettingsFiles(paths)
    VgoModuleInfoProvider.getInstance().getInfos(goFiles, myModule, indicator)
      .onSuccess { vgoModules ->
        val registry = VgoModulesRegistry.getInstance(myModule.project)
        if (updateAllModules) registry.updateAllModules(myModule, vgoModules) else registry.updateModules(myModule, vgoModules)
        myTracker.afterDependenciesUpdate(vgoModules, false)
        myTracker.myUpdateProgressManager.finishUpdate(taskKey, indicator, ExternalSystemRefreshStatus.SUCCESS)
      }
      .onError { e ->
        LOG.warn("Failed to update Go Module dependencies", e)
        myTracker.myUpdateProgressManager.finishUpdate(taskKey, indicator, ExternalSystemRefreshStatus.FAILURE)
      }
  }

  /** The paths of the go.mod and go.work files under the module's content roots. */
  open fun getSettingsFiles(): Set<String> =
    ProjectUtil.getRootManager(myModule).contentRoots
      .flatMap { VgoFileVisitor.findFiles(myModule.project, listOf("go.mod", "go.work"), it) }
      .mapTo(LinkedHashSet()) { it.path }

  /** The files at [paths]; paths with no file are left out. */
  open fun findGoModuleSettingsFiles(paths: Collection<String>): List<VirtualFile> =
    paths.mapNotNull { LocalFileSystem.getInstance().findFileByPath(it) }

  private companion object {
    val LOG = logger("#go-project-model", VgoModulesAware::class.java)
  }
}
