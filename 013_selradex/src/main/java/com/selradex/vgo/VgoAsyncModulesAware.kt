/*
 * Reloads Go module dependencies on a coroutine in place of the synchronous base class, but only
 * when parallel execution and the async registry key are both on. A reload saves open documents on
 * the UI thread, then decides whether every go.mod/go.work file must be rescanned or only the
 * updated ones, and starts a progress task keyed to that choice. A job on the default dispatcher
 * then collects the files under a read action, fetches module infos, writes them to the
 * project-wide registry and notifies the tracker. A cancelled progress indicator cancels that job,
 * and disposing the status tracker cancels the whole child scope.
 */
package com.selradex.vgo

import com.selradex.log.logItems
import com.selradex.log.logger
import com.selradex.sdk.GoSdk
import com.selradex.sdk.GoSdkService
import com.selradex.vgo.project.VgoModulesRegistry
import com.intellij.internal.performanceTests.ProjectInitializationDiagnostic
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectReloadContext
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemRefreshStatus
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.util.ProgressIndicatorListener
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.application
import com.intellij.util.containers.mapSmartSet
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * [VgoAsyncModulesAware] is an asynchronous version of [VgoModulesAware] and uses the Coroutine API.
 *
 * To enable [VgoAsyncModulesAware], set the "go.modules.async.scheduler" registry key to true (parallel execution must be enabled as well).
 */
class VgoAsyncModulesAware private constructor(
  myTracker: VgoStatusTracker,
  private val cs: CoroutineScope,
) : VgoModulesAware(myTracker) {

  companion object {
    private val LOG = logger("#go-project-model", VgoAsyncModulesAware::class.java)
    /**
     * Lives in the companion, so the enable message is logged once, however many instances are
     * created.
     */
    private val isLogPrinted = AtomicBoolean(false)

    private fun printLogOnce() {
      // compareAndSet lets only the first of several concurrent callers log.
      if (isLogPrinted.compareAndSet(false, true)) {
        LOG.info("VgoAsyncModulesAware is enabled")
      }
    }

    @JvmStatic
    fun createModulesAware(statusTracker: VgoStatusTracker, cs: CoroutineScope): VgoModulesAware {
      // If either switch is off, the plain synchronous VgoModulesAware is returned instead.
      return if (VgoOptimizedModuleInfoProviderImpl.isExecuteInParallel() && Registry.`is`("go.modules.async.scheduler")) {
        printLogOnce()
        val childCs = cs.childScope(
          "VgoAsyncModulesAware for ${statusTracker.myModule.name}",
        )

        // Disposing the tracker cancels only this child scope, stopping any reload still running
        // without touching the parent scope.
        Disposer.register(statusTracker) {
          childCs.cancel("VgoStatusTracker is being disposed, stopping VgoAsyncModulesAware")
        }

        VgoAsyncModulesAware(statusTracker, childCs)
      }
      else {
        VgoModulesAware(statusTracker)
      }
    }
  }

  override fun reloadProject(context: ExternalSystemProjectReloadContext) {
    LOG.debug { "reloadProject: started, context is $context" }
    val project = myModule.project
    val activityTracker = ProjectInitializationDiagnostic.registerTracker(project, "VgoAsyncModulesAware.reloadProject")

    // Blocks until every open document is saved, so unsaved edits to go.mod files are on disk
    // before they are scanned.
    application.invokeAndWait { FileDocumentManager.getInstance().saveAllDocuments() }
    val files = context.settingsFilesContext
    LOG.debug {
      """reloadProject:
      |updated: ${logItems(files.updated, true, project)}
      |created: ${logItems(files.created, true, project)}
      |deleted: ${logItems(files.deleted, true, project)}""".trimMargin()
    }
    // Undefined modifications, any created or deleted file, or an updated path ending in go.work
    // forces a full rescan; updating only /p/a/go.mod rescans just that file.
    val updateAllModules = context.hasUndefinedModifications || files.deleted.isNotEmpty() || files.created.isNotEmpty() ||
                           files.updated.any { it.endsWith("go.work") }
    LOG.debug { "reloadProject: updateAllModules is $updateAllModules" }

    val taskKey = if (updateAllModules) "go.vgo.all.modules.status.task" else VgoStatusTracker.getTaskKey(files.updated)
    val indicator = myTracker.myUpdateProgressManager.startUpdate(taskKey)

    // launch returns at once, so reloadProject does not wait; the outcome is reported through
    // finishUpdate in the finally block.
    cs.launch(Dispatchers.Default) {
      var status = ExternalSystemRefreshStatus.SUCCESS
      try {
        // Installed before any work starts, so a cancel from the progress UI stops this job early.
        watchForIndicator(this, indicator)

        // VFS and project-model lookups need read access, hence the read action.
        val goFiles = readAction {
          if (updateAllModules) findAllGoModAndGoWorkFiles()
          else findGoModuleSettingsFiles(files.updated)
        }
        LOG.debug { "reloadProject: go module files to update: ${logItems(goFiles, true, project)}" }

        // If the provider does not implement VgoModuleInfoProviderEx, the cast throws, and the
        // Exception branch reports FAILURE.
        val vgoModules = (VgoModuleInfoProvider.getInstance() as VgoModuleInfoProviderEx).getInfosAsync(goFiles, myModule, indicator)

        // update modules in the central registry
        val modulesRegistry = VgoModulesRegistry.getInstance(project)
        // A full rescan replaces all of this module's entries; otherwise only the modules just
        // read are updated.
        if (updateAllModules) {
          modulesRegistry.updateAllModules(myModule, vgoModules)
        }
        else {
          modulesRegistry.updateModules(myModule, vgoModules)
        }

        myTracker.afterDependenciesUpdate(vgoModules, true)
      }
      catch (e: CancellationException) {
        LOG.debug { "reloadProject: operation canceled by user" }
        status = ExternalSystemRefreshStatus.CANCEL
        // Rethrown so coroutine cancellation still propagates; the finally block reports CANCEL.
        throw e
      }
      catch (e: Exception) {
        LOG.error("reloadProject: failed to update Go Module dependencies", e)
        // Other errors are logged and swallowed, so the job completes normally with FAILURE.
        status = ExternalSystemRefreshStatus.FAILURE
      }
      finally {
        LOG.debug { "reloadProject: executeUpdate status is $status" }
        // Runs on success, failure and cancellation alike, so the progress task and diagnostic
        // activity are always closed.
        myTracker.myUpdateProgressManager.finishUpdate(taskKey, indicator, status)
        activityTracker.activityFinished()
      }
    }
  }

  private fun watchForIndicator(scope: CoroutineScope, indicator: ProgressIndicatorEx) {
    val message = "Indicator was canceled, stopping VgoAsyncModulesAware"
    // Handles a cancel that happened before the listener below was attached.
    if (indicator.isCanceled) {
      scope.cancel(message)
    }
    // cancels the scope once the indicator gets canceled
    val listener = object : ProgressIndicatorListener {
      override fun cancelled() {
        scope.cancel(message)
      }
    }
    listener.installToProgress(indicator)
  }

  override fun getSettingsFiles(): Set<String> {
    return findAllGoModAndGoWorkFiles().mapSmartSet { it.path }
  }

  /**
   * One path without a virtual file, such as a just-deleted one, makes the whole result fall back
   * to a full scan.
   */
  override fun findGoModuleSettingsFiles(paths: Collection<String>): List<VirtualFile> = buildList(paths.size) {
    for (path in paths) {
      val file = VfsUtil.findFile(Path.of(path), false)
      if (file == null) {
        LOG.warn("Can't find virtual file by path $path")
        // Returns from findGoModuleSettingsFiles itself, discarding any files already added.
        return findAllGoModAndGoWorkFiles()
      }
      add(file)
    }
  }

  private fun findAllGoModAndGoWorkFiles(): List<VirtualFile> {
    val (files, duration) = measureTimedValue {
      val project = myModule.project
      val sdk = GoSdkService.getInstance(project).getSdk(myModule)
      // go.work is also searched when no SDK is configured (GoSdk.NULL).
      val findGoWorkFiles = sdk.supportsWorkspaceMode() || sdk == GoSdk.NULL

      val fileNamesToFind = buildSet {
        add("go.mod")
        if (findGoWorkFiles) add("go.work")
      }

      val files = ProjectUtil.getRootManager(myModule).contentRoots.flatMap { root ->
        VgoFileVisitor.findFiles(project, fileNamesToFind, root)
      }

      // Files that have become invalid are dropped and only logged.
      val (valid, invalid) = files.partition { it.isValid }
      if (invalid.isNotEmpty()) {
        LOG.warn("Some of the settings files are invalid: $invalid")
      }

      valid
    }
    return files
  }
}
