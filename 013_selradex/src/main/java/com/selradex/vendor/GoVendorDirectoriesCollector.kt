/*
 * Keeps the workspace model's vendor-directory entities in line with the "vendor" directories
 * under Go modules that have vendoring enabled. Module root changes, directory changes in the file
 * system, module entity changes and one request at construction all go through
 * requestVendorDirectoriesRecalculation into a debounced queue. Each queued run scans for vendor
 * directories and builds a storage replacement inside a smart read action, then applies it in an
 * EDT write action, retrying if that fails. Entities carry GoVendorEntitySource, so a replacement
 * swaps only this collector's entities, and getVendorDirectories reads them back per module.
 */
package com.selradex.vendor

import com.selradex.GoPluginDisposable
import com.selradex.log.logItems
import com.selradex.log.logger
import com.selradex.sdk.GoSdkUtil
import com.selradex.vendor.workspaceModel.GoVendorDirectoryEntity
import com.selradex.vendor.workspaceModel.createGoVendorDirectoryEntity
import com.google.common.annotations.VisibleForTesting
import com.intellij.internal.performanceTests.ProjectInitializationDiagnostic
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VFileProperty
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.platform.backend.workspace.StorageReplacement
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.impl.WorkspaceModelInternal
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.useReactiveWorkspaceModelApi
import com.intellij.platform.backend.workspace.virtualFile
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.query.CollectionQuery
import com.intellij.platform.workspace.storage.query.entities
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.testFramework.TestModeFlags
import com.intellij.util.SystemProperties
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.ui.update.DebouncedUpdates
import com.intellij.util.ui.update.UpdateQueue
import com.intellij.workspaceModel.ide.legacyBridge.ModuleBridge
import com.intellij.workspaceModel.ide.legacyBridge.findModuleEntity
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Contract

/**
 * Project-level service; its init block registers every trigger, but only if the collector is
 * enabled when it is built.
 */
@Service(Service.Level.PROJECT)
class GoVendorDirectoriesCollector(private val project: Project, private val cs: CoroutineScope) {
    /**
     * The delay is 300 ms, or zero in unit-test mode; restartTimerOnAdd pushes the run back on
     * each new request, so a burst of events leads to one scan, and runLatest runs only the newest
     * queued item.
     */
    private val updateQueue: UpdateQueue<Unit> = DebouncedUpdates.forScope(cs, "GoVendorDirectoriesCollector", 300.milliseconds.takeUnless { ApplicationManager.getApplication().isUnitTestMode } ?: Duration.ZERO)
        .restartTimerOnAdd(true)
        .runLatest {
            // isEnabled is read again on each pass, so turning the collector off stops further
            // retries.
            while (isEnabled) {
                // A smart read action waits until indexes are ready, which the FilenameIndex scan
                // needs; a null result means the computed entities match the current model.
                val workspaceModelUpdate = smartReadAction(project) {
                    produceWorkspaceModelReplacement(gatherVendorDirectories())
                } ?: return@runLatest // nothing changed, no replacement needed

                // replaceWorkspaceModel gives false when it cannot apply the replacement; the loop
                // then builds a new one from a fresh snapshot.
                val replaced = edtWriteAction {
                    (project.workspaceModel as WorkspaceModelInternal).replaceWorkspaceModel("GoVendorDirectoriesCollector", workspaceModelUpdate)
                }
                if (replaced) {
                    return@runLatest
                }

                LOG.error("Unexpected workspace model change during the update, retrying")
            }
        }

    private val urlManager: VirtualFileUrlManager = WorkspaceModel.getInstance(project).getVirtualFileUrlManager()

    /**
     * True once every queued recalculation has run.
     */
    val isRecalculationComplete: Boolean get() = updateQueue.isAllExecuted
    suspend fun awaitRecalculation() = updateQueue.awaitAllExecuted()
    /**
     * Does nothing while the collector is disabled.
     */
    fun requestVendorDirectoriesRecalculation() { if (isEnabled) updateQueue.queue(Unit) }

    @RequiresReadLock
    private fun gatherVendorDirectories(): Map<Module, Set<VirtualFile>> {
        // An empty map is not a no-op: replaceBySource then removes every existing entity with
        // GoVendorEntitySource.
        if (project.isDisposed) return emptyMap()

        val goModulesWithVendoring = getGoModulesWithVendoring()
        if (goModulesWithVendoring.isEmpty()) return emptyMap()

        val projectFileIndex = ProjectFileIndex.getInstance(project)
        val result = hashMapOf<Module, MutableSet<VirtualFile>>()
        // Searches every file named "vendor" in the project and library scope; the callback
        // returns true to keep iterating.
        FilenameIndex.processFilesByName("vendor", true, GlobalSearchScope.allScope(project)) { f ->
            ProgressManager.checkCanceled()

            val vendor = f.takeIf { it.isDirectory }
            // Plain files and symlinked directories are skipped.
            if (vendor != null && !vendor.`is`(VFileProperty.SYMLINK)) {
                // The module is looked up for the parent, so /p/a/vendor belongs to whichever
                // module owns /p/a.
                val module = findModuleForVendorDirectory(projectFileIndex, vendor)
                if (module != null && module in goModulesWithVendoring) {
                    // A set per module drops repeated hits on the same directory.
                    result.computeIfAbsent(module) { hashSetOf() }.add(vendor)
                }
            }

            true
        }
        return result
    }

    private fun getGoModulesWithVendoring(): Set<Module> = GoSdkUtil.getGoModules(project)
        .filter { GoVendoringUtil.isVendoringEnabled(it) }
        .toSet()

    private fun produceWorkspaceModelReplacement(newVendorDirectoriesMap: Map<Module, Set<VirtualFile>>): StorageReplacement? {
        // The tracker is finished on both return paths below.
        val activity = ProjectInitializationDiagnostic.registerTracker(project, "GoVendorWorkspaceModelUpdater.update")

        val builder = MutableEntityStorage.create()
        for ((module, vendorDirectories) in newVendorDirectoriesMap) {
            // Assumes every module is a ModuleBridge, since the entity needs the module's entity
            // id.
            val moduleId = (module as ModuleBridge).moduleEntityId
            for (vendorDirectory in vendorDirectories) {
                val directoryUrl = vendorDirectory.toVirtualFileUrl(urlManager)
                val entity = createGoVendorDirectoryEntity(moduleId, directoryUrl, GoVendorEntitySource)

                builder.addEntity(entity)
            }
        }

        val internalModel = project.workspaceModel as WorkspaceModelInternal
        val builderSnapshot = internalModel.getBuilderSnapshot()

        // Only entities whose source is identical to GoVendorEntitySource are replaced by those in
        // builder; entities from other sources stay as they are.
        builderSnapshot.builder.replaceBySource({ it === GoVendorEntitySource }, builder)

        // No change means the write action is skipped and null tells the queue loop to stop.
        if (builderSnapshot.areEntitiesChanged()) {
            // Both full sets are gathered only for debug output, since each walks every vendor
            // entity.
            if (LOG.isDebugEnabled) {
                val existingSet = getVendorDirectories(internalModel.currentSnapshot)
                val newSet = getVendorDirectories(builderSnapshot.builder)
                LOG.debug("Vendor directories set changed:\nfrom: ", logItems(existingSet, project = project),
                    "\nto: ", logItems(newSet, project = project))
            }
        } else {
            activity.activityFinished()
            return null
        }

        activity.activityFinished()
        return builderSnapshot.getStorageReplacement()
    }

    /**
     * Reads the current snapshot and collects the vendor entities that refer to this module's id;
     * empty if the module has no entity, and entries whose URL has no VirtualFile are dropped.
     */
    fun getVendorDirectories(module: Module): Set<VirtualFile> {
        val snapshot = project.workspaceModel.currentSnapshot
        val moduleEntity = module.findModuleEntity(snapshot) ?: return emptySet()
        return snapshot.referrers(moduleEntity.symbolicId, GoVendorDirectoryEntity::class.java)
            .mapNotNullTo(LinkedHashSet()) { it.directory.virtualFile }
    }

    /**
     * Covers every module in the given storage; used only for the debug log.
     */
    private fun getVendorDirectories(storage: EntityStorage): Set<VirtualFile> =
        storage.entities(GoVendorDirectoryEntity::class.java)
            .mapNotNull { it.directory.virtualFile }
            .toSet()

    /**
     * Marks entities owned by this collector so replaceBySource can find them.
     */
    object GoVendorEntitySource : EntitySource

    /**
     * Runs in the service scope and keeps collecting until that scope is cancelled.
     */
    private fun subscribeToChangesInModules(): Job = cs.launch {
        // Reactive path: each new module entity element queues a recalculation.
        if (useReactiveWorkspaceModelApi()) {
            (project.workspaceModel as WorkspaceModelInternal)
                .flowOfNewElements(moduleQuery)
                .collect {
                    LOG.debug("Workspace change event received (reactive)")
                    requestVendorDirectoriesRecalculation()
                }
            // Returning here keeps the event-log path from also running.
            return@launch
        }

        // Fallback path: only events that include ModuleEntity changes queue a recalculation.
        WorkspaceModel.getInstance(project).eventLog.collect { event ->
            if (event.getChanges(ModuleEntity::class.java).any()) {
                LOG.debug("Workspace change event received")
                requestVendorDirectoriesRecalculation()
            }
        }
    }

    companion object {
        private val LOG = logger("#go-project-model", GoVendorDirectoriesCollector::class.java)
        private val moduleQuery: CollectionQuery<ModuleEntity> = entities<ModuleEntity>()

        @JvmStatic
        fun getInstance(project: Project): GoVendorDirectoriesCollector =
            project.getService(GoVendorDirectoriesCollector::class.java)

        @JvmField
        @VisibleForTesting
        val VENDOR_COLLECTOR_DISABLED_IN_TEST: Key<Boolean> = Key.create("GO_VENDOR_COLLECTOR_DISABLED_IN_TESTS")

        /**
         * Read on every access: in unit-test mode it is on unless the test flag is set; otherwise
         * the "go.mark.vendor.as.library" system property decides, defaulting to true.
         */
        private val isEnabled: Boolean get() = when {
            ApplicationManager.getApplication().isUnitTestMode -> !TestModeFlags.`is`(VENDOR_COLLECTOR_DISABLED_IN_TEST)
            else -> SystemProperties.getBooleanProperty("go.mark.vendor.as.library", true)
        }

        @Contract("_, null -> null")
        private fun findModuleForVendorDirectory(projectFileIndex: ProjectFileIndex, vendor: VirtualFile?) =
            when {
                // A directory with no parent, such as a file-system root, has no module.
                vendor == null || vendor.parent == null -> null
                else -> projectFileIndex.getModuleForFile(vendor.parent, true)
            }
    }

    init {
        if (isEnabled) {
            val messageBusConnection = project.messageBus.connect()
            messageBusConnection.subscribe(ModuleRootListener.TOPIC, object : ModuleRootListener {
                override fun rootsChanged(event: ModuleRootEvent) {
                    // Events caused only by workspace model changes, such as the replacement this
                    // collector applies, are ignored so a write does not start another scan.
                    if (!event.isCausedByWorkspaceModelChangesOnly) {
                        LOG.debug("rootsChanged event received")
                        requestVendorDirectoriesRecalculation()
                    }
                }
            })

            // The listener's first phase only decides whether a recalculation is needed; the
            // request itself is made in afterVfsChange, once the change has been applied.
            val asyncFileListener = AsyncFileListener {
                if (project.isDisposed) return@AsyncFileListener null
                it.forEach { event ->
                    ProgressManager.checkCanceled()
                    val file = event.file
                    // Reads as (a create event for a directory) or (an event whose file is a
                    // directory); the first match returns one applier for the whole batch.
                    if (event is VFileCreateEvent && event.isDirectory || file?.isDirectory == true) {
                        return@AsyncFileListener object : AsyncFileListener.ChangeApplier {
                            override fun afterVfsChange() {
                                LOG.debug("afterVfsChange event received")
                                requestVendorDirectoriesRecalculation()
                            }
                        }
                    }
                }
                // No directory event in the batch, so nothing is done after the change.
                null
            }
            // The listener is removed when the plugin's project disposable is disposed.
            VirtualFileManager.getInstance().addAsyncFileListener(asyncFileListener, GoPluginDisposable.getInstance(project))
            subscribeToChangesInModules()
            // No roots, module or folder event comes as the project opens, so the first calculation is requested here.
            requestVendorDirectoriesRecalculation()
        }
    }
}
