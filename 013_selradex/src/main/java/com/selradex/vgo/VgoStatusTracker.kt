package com.selradex.vgo

import com.selradex.log.logger
import com.selradex.vgo.project.workspaceModel.VgoWorkspaceModelUpdater
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.Disposable
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectReloadContext
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemSettingsFilesReloadContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.NonUrgentExecutor
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the Go modules of one IDE module up to date: it reloads their build lists (`go list`) through its modules
 * aware, and once they are known it brings the workspace model up to date and restarts highlighting.
 */
class VgoStatusTracker(val myModule: Module, cs: CoroutineScope, parentDisposable: Disposable) : Disposable {
  val myUpdateProgressManager = VgoUpdateProgressManager()

  @Volatile
  private var disposed = false

  private val modulesAware: VgoModulesAware

  init {
    Disposer.register(parentDisposable, this)
    modulesAware = VgoAsyncModulesAware.createModulesAware(this, cs)
  }

  /** Reloads every go.mod and go.work of the module. */
  fun scheduleUpdatingDependenciesOfAllModules() {
    if (disposed || myModule.isDisposed) return
    LOG.debug("Scheduling dependencies update of all modules: ", myModule)
    modulesAware.reloadProject(AllFilesReloadContext)
  }

  /**
   * Called with the modules a reload found, once the registry holds them; [async] tells that the caller runs in the
   * background already, else the workspace model is updated on a background thread.
   */
  fun afterDependenciesUpdate(vgoModules: Collection<VgoRootToModule>, async: Boolean) {
    LOG.debug("Dependencies updated: ", vgoModules.size, " modules")
    if (async) updateProjectModel() else NonUrgentExecutor.getInstance().execute(::updateProjectModel)
  }

  private fun updateProjectModel() {
    if (disposed || myModule.isDisposed) return
    val project = myModule.project
    VgoWorkspaceModelUpdater(project).update()
    DaemonCodeAnalyzer.getInstance(project).restart("Go modules dependencies updated")
  }

  override fun dispose() {
    disposed = true
    myUpdateProgressManager.cancelAll()
  }

  /** A reload of all settings files: changes no file tells of. */
  private object AllFilesReloadContext : ExternalSystemProjectReloadContext, ExternalSystemSettingsFilesReloadContext {
    override val isExplicitReload: Boolean get() = false
    override val hasUndefinedModifications: Boolean get() = true
    override val settingsFilesContext: ExternalSystemSettingsFilesReloadContext get() = this
    override val updated: Set<String> get() = emptySet()
    override val created: Set<String> get() = emptySet()
    override val deleted: Set<String> get() = emptySet()
    override fun toString(): String = "all settings files"
  }

  companion object {
    private val LOG = logger("#go-project-model", VgoStatusTracker::class.java)

    /** The key of an update of the settings files at [paths]. */
    @JvmStatic
    fun getTaskKey(paths: Collection<String>): String = "go.vgo.modules.status.task:" + paths.sorted().joinToString(",")
  }
}
