/*
 * Caches JavaScript/TypeScript import graphs per project, keyed by the integer id of a root file:
 * one map holds graphs for parsed TypeScript configs, and three soft-value maps hold graphs for
 * detached files, detached files seen in a config's context, and project-scope files. Lookups
 * build a missing graph with create and publish it through putIfAbsent, so threads that race agree
 * on a single instance. A VFS listener sends content changes either to the build executor for
 * async rebuilds or, in sync mode, to a queue that the next graph lookup drains by recalculating
 * edges and bumping graphModificationTracker. Renames, moves, root changes, workspace events and
 * low memory clear every cache at once.
 */
package com.intellij.lang.javascript.config.graph

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.lang.javascript.config.JSConfig
import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.JSFileImportsImpl
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.typescript.tsconfig.JSFileImportsFactory
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptImportsResolverProvider
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsListener
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSet
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.ConcurrentIntObjectMap
import com.intellij.util.messages.MessageBusConnection

import java.nio.file.Path
import java.util.concurrent.ConcurrentMap

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

/**
 * Project-level service that owns the graph caches and the listeners that keep them current; it is
 * also the parent disposable of its message bus connection and low-memory watcher.
 */
@Service(Service.Level.PROJECT)
@ApiStatus.Internal
class JSConfigGraphCache(private val myProject: Project, public val cs: CoroutineScope) : Disposable {

    /**
     * Config graphs are held strongly and stay until reset, or until getGraph swaps one out
     * because its config was reparsed.
     */
    private val myCache: ConcurrentIntObjectMap<JSImportGraph> = ConcurrentCollectionFactory.createConcurrentIntObjectMap()
    /**
     * Soft-value map: the garbage collector may drop values under memory pressure, and
     * getGraphFromCache then builds the graph again on the next request.
     */
    private val myDetachedFilesCache: ConcurrentIntObjectMap<JSImportGraph> = ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap()
    private val myDetachedFilesInConfigContextCache: ConcurrentIntObjectMap<JSImportGraph> = ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap()
    private val myProjectScopeFilesCache: ConcurrentIntObjectMap<JSImportGraph> = ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap()

    /**
     * Maps a types directory to the TypeScript files under it, filled by getTypesFiles; soft map,
     * so entries may vanish and be recomputed.
     */
    private val myTypesFiles: ConcurrentMap<VirtualFile, Set<VirtualFile>> = CollectionFactory.createConcurrentSoftMap<VirtualFile, Set<VirtualFile>>()

    /**
     * Read once when the service is constructed; true sends changed files to the executor's async
     * rebuilds, false uses the myFilesToRecalculate queue.
     */
    private val isAsyncMode = Registry.`is`("js.import.graph.async.incremental.build")

    private val logGraphCacheReset = Registry.`is`("js.import.graph.cache.reset.logging")

    /**
     * Executor that runs async graph initialization and rebuilds; reset clears it together with
     * the caches.
     */
    private val graphBuildExecutor = JSGraphBuildExecutor.getService(myProject)

    /**
     * Returns null if no virtual file exists at the path (the lookup may refresh the VFS) or if
     * the config cannot be parsed; otherwise delegates to the overload.
     */
    @RequiresReadLock
    fun getGraph(configPath: String): JSImportGraph? {
        val configFile = VfsUtil.findFile(Path.of(configPath), true)
        if (configFile == null) {
            LOG.warn("Cannot find config file $configPath")
            return null
        }
        val config = TypeScriptConfigService.Provider.parseConfigFile(myProject, configFile) ?: return null
        return getGraph(config)
    }

    @RequiresReadLock
    fun getGraph(config: TypeScriptConfig): JSImportGraph {
        // In sync mode, queued changes are applied first, so the graph returned reflects every
        // edit reported so far.
        if (!isAsyncMode) {
            processFilesToRecalculate()
        }
        val configFile = config.configFile
        val configFileId = JSImportGraph.getFileId(configFile)
        // Through configImportResolveStructure, the same parsed config always yields the same
        // JSFileImports, so a new value here means the config was reparsed; for example, reparsing
        // a tsconfig creates a new TypeScriptConfig, compute replaces the pair, and the comparison
        // below triggers a rebuild.
        val provider = config.configImportResolveStructure

        val importResolver = myCache[configFileId]

        if (importResolver != null && importResolver.searcher != provider) {
            // the config's resolve structure has changed, so the graph has to be rebuilt
            val newImportResolver = createValue(configFile, provider, true)

            // Compare-and-set on the exact old graph, so only one thread installs a rebuild; the
            // loser returns whatever is now in the map.
            if (!myCache.replace(configFileId, importResolver, newImportResolver)) {
                // graph has already been replaced by another thread, we void our rebuild
                return myCache[configFileId] ?: createOrUseGraph(configFile, configFileId, provider)
            }
            return newImportResolver
        }

        if (importResolver == null) {
            return createOrUseGraph(configFile, configFileId, provider)
        }

        return importResolver
    }

    /**
     * The newly built graph may be discarded: putIfAbsent keeps a graph that another thread
     * inserted first, and that one is returned instead.
     */
    private fun createOrUseGraph(configFile: VirtualFile, configFileId: Int, provider: JSFileImports): JSImportGraph {
        // Lets a cancelled read action stop before a graph object is created.
        ProgressManager.checkCanceled()
        val newImportResolver = createValue(configFile, provider, false)
        val addedImportResolver = myCache.putIfAbsent(configFileId, newImportResolver) ?: newImportResolver
        return addedImportResolver
    }

    /**
     * The cache key is the detached file alone, so once a graph exists for the file it is returned
     * whichever config is passed afterwards; a null config uses the plain detached-file cache
     * instead.
     */
    fun getFileScopeInConfigContextGraph(detachedFile: VirtualFile, config: TypeScriptConfig?): JSImportGraph {
        if (config == null) return getFileScopeGraph(detachedFile) // fallback to detached file Graph

        return getGraphFromCache(detachedFile, myDetachedFilesInConfigContextCache) { JSFileImportsImpl(myProject, config as JSConfig) }
    }

    fun getFileScopeGraph(detachedFile: VirtualFile): JSImportGraph = getGraphFromCache(detachedFile, myDetachedFilesCache) {
        JSFileImportsFactory.createFileScopeImports(myProject, detachedFile)
    }

    fun getProjectScopeGraph(file: VirtualFile): JSImportGraph = getGraphFromCache(file, myProjectScopeFilesCache) {
        JSFileImportsFactory.createProjectScopeImports(myProject, file)
    }

    /**
     * resolverFactory runs only on a cache miss; two racing callers may each build a graph, but
     * putIfAbsent keeps the first one and both get it back.
     */
    private fun getGraphFromCache(
        file: VirtualFile,
        cache: ConcurrentIntObjectMap<JSImportGraph>,
        resolverFactory: () -> JSFileImports,
    ): JSImportGraph {
        if (!isAsyncMode) {
            processFilesToRecalculate()
        }
        val fileId = JSImportGraph.getFileId(file)
        val existing = cache[fileId]
        if (existing != null) {
            return existing
        }
        val newValue = createValue(file, resolverFactory(), false)
        val alreadyCreated = cache.putIfAbsent(fileId, newValue)
        return alreadyCreated ?: newValue
    }

    /**
     * Delegates to the executor, which runs initGraph for the given graph.
     */
    fun ensureGraphInitialized(graph: JSImportGraph, initGraph: suspend () -> Unit) {
        graphBuildExecutor.ensureGraphInitialized(graph, initGraph)
    }

    /**
     * Changed files whose edges still have to be recalculated in the cached graphs.
     * Only used when the async incremental build is turned off.
     */
    private val myFilesToRecalculate = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

    /**
     * Entry point for changed files from the VFS listener; the mode read at construction decides
     * between scheduling rebuilds and queuing.
     */
    fun addToRebuildQueue(file: VirtualFile) {
        if (isAsyncMode) {
            checkAndScheduleGraphRebuild(file)
        }
        else {
            addToRecalculateQueue(file)
        }
    }

    /**
     * Asks every graph in all four maps; each one that wants a rebuild for this file is scheduled
     * separately, so a single file can schedule several rebuilds.
     */
    private fun checkAndScheduleGraphRebuild(file: VirtualFile) {
        for (graph in sequenceOf(
            myCache,
            myDetachedFilesCache,
            myProjectScopeFilesCache,
            myDetachedFilesInConfigContextCache,
        ).flatMap { it.values() }) {
            if (!graph.isRebuildOnChange(file)) {
                continue
            }
            graphBuildExecutor.scheduleGraphRebuild(graph, file)
        }
    }

    @RequiresReadLock
    private fun addToRecalculateQueue(file: VirtualFile?) {
        // A file is queued only if it belongs to at least one initialized graph; changes to files
        // outside every graph are dropped.
        if (file == null) return

        // In sync mode a file is queued once if any initialized graph in these caches contains it.
        for (graph in myDetachedFilesInConfigContextCache.values()) {
            if (graph.isInitialized && graph.containsFile(file)) {
                myFilesToRecalculate.add(file)
                return
            }
        }
        for (graph in myCache.values()) {
            if (graph.isInitialized && graph.containsFile(file)) {
                myFilesToRecalculate.add(file)
                return
            }
        }
        for (graph in myDetachedFilesCache.values()) {
            if (graph.isInitialized && graph.containsFile(file)) {
                myFilesToRecalculate.add(file)
                return
            }
        }
        for (graph in myProjectScopeFilesCache.values()) {
            if (graph.isInitialized && graph.containsFile(file)) {
                myFilesToRecalculate.add(file)
                return
            }
        }
    }

    var slowdownGraphBuilding = false

    /**
     * Synchronized, so only one thread drains the queue at a time and others calling getGraph wait
     * for it to finish.
     */
    @Synchronized
    private fun processFilesToRecalculate() {
        val filesToRecalculate = myFilesToRecalculate

        // Cancellation can throw here or inside the loop; the finally block then removes only
        // files that were fully processed. For a queue of a, b, c cancelled while on b, only a is
        // removed and b and c wait for the next call.
        ProgressManager.checkCanceled()
        if (filesToRecalculate.isEmpty()) {
            return
        }

        val recalculated = ArrayList<VirtualFile>()
        try {
            for (toRecalc in filesToRecalculate) {
                ProgressManager.checkCanceled()
                // Each queued file is recalculated in every initialized graph that contains it,
                // across all four maps, not just the first match that caused it to be queued.
                for (graph in myDetachedFilesInConfigContextCache.values()) {
                    if (graph.isInitialized && graph.containsFile(toRecalc)) {
                        graph.recalculateEdges(toRecalc)
                    }
                }
                for (graph in myCache.values()) {
                    if (graph.isInitialized && graph.containsFile(toRecalc)) {
                        graph.recalculateEdges(toRecalc)
                    }
                }
                for (graph in myDetachedFilesCache.values()) {
                    if (graph.isInitialized && graph.containsFile(toRecalc)) {
                        graph.recalculateEdges(toRecalc)
                    }
                }
                for (graph in myProjectScopeFilesCache.values()) {
                    if (graph.isInitialized && graph.containsFile(toRecalc)) {
                        graph.recalculateEdges(toRecalc)
                    }
                }
                recalculated.add(toRecalc)
            }
        }
        finally {
            for (toRecalc in recalculated) {
                filesToRecalculate.remove(toRecalc)
            }
            if (recalculated.isNotEmpty()) {
                // Bumped once per pass that finished at least one file, so dependents invalidate
                // once instead of once per file.
                graphModificationTracker.incModificationCount()
            }
        }
    }

    /**
     * Returns false in dumb mode; a TypeScript file matched by the config's include pattern is
     * accepted without touching the graph, and any other file is accepted only if the config's
     * graph, built if needed, contains it.
     */
    @RequiresReadLock
    fun isConfigInclude(file: VirtualFile, config: TypeScriptConfig): Boolean {
        if (DumbService.isDumb(myProject)) return false

        if (TypeScriptUtil.isTypeScriptFile(file) && config.include.accept(file)) return true

        val graph = getGraph(config)
        return graph.containsFile(file)
    }

    /**
     * Computes at most once per directory until the soft reference is cleared or reset runs;
     * putIfAbsent keeps the first result if two threads compute at once.
     */
    fun getTypesFiles(types: VirtualFile): Set<VirtualFile> {
        val cache = myTypesFiles.get(types)
        if (cache != null) return cache

        val set = calcTypes(types)
        val cachedValue = myTypesFiles.putIfAbsent(types, set)
        return cachedValue ?: set
    }

    /**
     * Collects every file indexed as TypeScript under the given directory, using the project's
     * all-scope narrowed to that directory.
     */
    fun calcTypes(types: VirtualFile): Set<VirtualFile> {
        val result: VirtualFileSet = VfsUtilCore.createCompactVirtualFileSet()
        // restricts the project's all-scope to the files under [types]
        val scope: GlobalSearchScope =
            object : DelegatingGlobalSearchScope(DelegatingGlobalSearchScope.allScope(myProject)) {
                // The non-strict ancestor check means the types directory itself also passes.
                override fun contains(file: VirtualFile): Boolean =
                    VfsUtilCore.isAncestor(types, file, false) && super.contains(file)
            };
        // The processor returns true for every file, so index traversal never stops early and the
        // set holds all matches.
        FileTypeIndex.processFiles(com.intellij.lang.javascript.TypeScriptFileType.INSTANCE,
                                   { virtualFile ->
                                       result.add(virtualFile)
                                       true
                                   },
                                   scope);
        return result
    }

    /**
     * In order: logs usage statistics for non-empty caches on low memory, optionally logs the
     * cache sizes, clears all five maps, then resets the executor. myConfigImports and the pending
     * queue are left as they are.
     */
    fun reset(reason: ResetReason = ResetReason.MANUALLY) {
        if (reason == ResetReason.LOW_MEMORY) {
            if (!myCache.isEmpty) JSConfigGraphCacheUsagesCollector.logCacheStats(
                myCache,
                JSConfigGraphCacheUsagesCollector.CacheName.CONFIG_GRAPHS
            )
            if (!myDetachedFilesCache.isEmpty) JSConfigGraphCacheUsagesCollector.logCacheStats(
                myDetachedFilesCache,
                JSConfigGraphCacheUsagesCollector.CacheName.DETACHED_FILES
            )
            if (!myDetachedFilesInConfigContextCache.isEmpty) JSConfigGraphCacheUsagesCollector.logCacheStats(
                myDetachedFilesInConfigContextCache,
                JSConfigGraphCacheUsagesCollector.CacheName.DETACHED_FILES_IN_CONFIG_CONTEXT
            )
            if (!myProjectScopeFilesCache.isEmpty) JSConfigGraphCacheUsagesCollector.logCacheStats(
                myProjectScopeFilesCache,
                JSConfigGraphCacheUsagesCollector.CacheName.PROJECT_SCOPE_FILES
            )
        }
        if (logGraphCacheReset) {
            LOG.warn(
                "Reset graph cache: config graphs: " + myCache.size() +
                " detached files: " + myDetachedFilesCache.size() +
                " project scope files: " + myProjectScopeFilesCache.size() +
                " detached files in config context: " + myDetachedFilesInConfigContextCache.size() +
                " reason: " + reason
            )
        }
        myCache.clear()
        myDetachedFilesCache.clear()
        myDetachedFilesInConfigContextCache.clear()
        myProjectScopeFilesCache.clear()
        myTypesFiles.clear()

        graphBuildExecutor.reset()
    }

    /**
     * Runs when the project service is disposed; the connection and low-memory watcher are
     * registered with this as parent, so they go at the same time.
     */
    override fun dispose() {
        reset()
    }

    /**
     * Gathers the current contents of the four graph maps for diagnostics; the types-files map is
     * not part of the dump.
     */
    fun getCacheDump(): JSConfigGraphCacheDump = JSConfigGraphCacheDump(
        graphs = myCache.values(),
        detachedGraphs = myDetachedFilesCache.values(),
        detachedInConfigScopeGraphs = myDetachedFilesInConfigContextCache.values(),
        projectScopeGraphs = myProjectScopeFilesCache.values()
    )


    /** One import structure per parse of a config: kept while the config is the same parse. */
    private val myConfigImports = java.util.concurrent.ConcurrentHashMap<String, Pair<TypeScriptConfig, JSFileImports>>()

    /** A new structure once the config is reparsed, so [getGraph] sees the config as reparsed. */
    private val TypeScriptConfig.configImportResolveStructure: JSFileImports
        get() = myConfigImports.compute(configFile.path) { _, old ->
            if (old != null && old.first === this) old else this to JSFileImportsImpl(myProject, this)
        }!!.second

    /**
     * Incremented only by processFilesToRecalculate, and only after at least one file was
     * recalculated.
     */
    val graphModificationTracker = SimpleModificationTracker()
    /**
     * Dispatcher taken from the build executor and shared with graph code in this module.
     */
    internal val graphDispatcher: CoroutineDispatcher = graphBuildExecutor.graphDispatcher

    init {
        // The connection is tied to this service, so every subscription below ends when it is
        // disposed.
        val connection: MessageBusConnection = myProject.messageBus.connect(this)

        connection.subscribe(VirtualFileManager.VFS_CHANGES, object : BulkFileListener {
                override fun after(events: List<VFileEvent>) {
                    // Events are skipped only when every cache is empty.
                    if (myCache.isEmpty && myDetachedFilesCache.isEmpty && myProjectScopeFilesCache.isEmpty && myDetachedFilesInConfigContextCache.isEmpty) {
                        return  // avoid  visiting events
                    }
                    for (event in events) {
                        if (!isAcceptableEvent(event)) continue

                        // Content edits and property changes other than a rename count as content
                        // changes. For example, a change of the writable flag queues the file,
                        // while a rename resets all caches.
                        val isFileContentChange = event is VFileContentChangeEvent
                                || (event is VFilePropertyChangeEvent && !isFileNameChange(event))
                        if (!isFileContentChange) { // it can be rename or move of the directory, we don't have enough information to reset efficiently here
                            // After a reset the caches are empty, so the remaining events in the
                            // batch need no queuing.
                            reset(ResetReason.VFS_CHANGES)
                            break
                        }
                        addToRebuildQueue(event.file ?: continue)
                    }
                }
            })

        connection.subscribe(ModuleRootListener.TOPIC, object : ModuleRootListener {
                override fun rootsChanged(event: ModuleRootEvent) {
                    // Workspace-model-only changes are skipped here because the event log
                    // collector below already resets for them.
                    if (event.isCausedByWorkspaceModelChangesOnly) return

                    reset(ResetReason.MODULE_ROOTS_CHANGED)
                }
            })

        connection.subscribe(AdditionalLibraryRootsListener.TOPIC,
                       AdditionalLibraryRootsListener { _, _, _, _ -> reset(ResetReason.LIBRARY_ROOTS_CHANGED) })

        // Every workspace model event causes a full reset; the collector runs in the service's
        // coroutine scope and ends with it.
        cs.launch {
            WorkspaceModel.getInstance(myProject).eventLog.collect {
                reset(ResetReason.WORKSPACE_CHANGED)
            }
        }

        // Fires only after a garbage collection that left memory low, and is unregistered when
        // this service is disposed.
        LowMemoryWatcher.register({ reset(ResetReason.LOW_MEMORY) }, LowMemoryWatcher.LowMemoryWatcherType.ONLY_AFTER_GC, this)
    }

    companion object {
        @JvmStatic
        fun getService(project: Project): JSConfigGraphCache {
            return project.service<JSConfigGraphCache>()
        }

        val LOG = Logger.getInstance(JSConfigGraphCache::class.java)

        /**
         * The rebuild flag only changes the debug message; building always goes through create.
         */
        private fun createValue(configOrRoot: VirtualFile, references: JSFileImports, rebuild: Boolean): JSImportGraph {
            if (LOG.isDebugEnabled) {
                LOG.debug("Requested ${if (rebuild) "rebuild" else "build"} graph for ${configOrRoot.path}")
            }
            return create(references, configOrRoot)
        }

        private fun isFileNameChange(event: VFilePropertyChangeEvent): Boolean {
            return VirtualFile.PROP_NAME == event.propertyName
        }

        /**
         * Events without a file are rejected; directories are always accepted, and other files
         * only when their name ends with one of the extensions known to the imports resolver.
         */
        private fun isAcceptableEvent(event: VFileEvent): Boolean {
            val file = event.file

            if (file == null) {
                return false
            }

            if (file.isDirectory) {
                return true
            } // if directory is changed, all files in it can be changed as well

            val allFileExtensionsWithDot: Array<String> = TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot()
            val fileExtension: CharSequence? = JSFileReferencesUtil.findExtension(file.getName(), allFileExtensionsWithDot)
            return fileExtension != null
        }

        /**
         * Reads the registry flag on each call to choose between the async and plain graph
         * classes, separately from isAsyncMode, which was read once when the service was
         * constructed.
         */
        @JvmStatic
        fun create(searcher: JSFileImports, rootFile: VirtualFile): JSImportGraph {
            return if (Registry.`is`("js.import.graph.async.incremental.build")) JSImportGraphAsync(searcher, rootFile) else JSImportGraph(searcher, rootFile)
        }
    }

    /**
     * Passed to reset, where it is written to the optional reset log, and where LOW_MEMORY also
     * triggers cache usage statistics.
     */
    @ApiStatus.Internal
    enum class ResetReason {
        MANUALLY,
        LOW_MEMORY,
        WORKSPACE_CHANGED,
        VFS_CHANGES,
        MODULE_ROOTS_CHANGED,
        LIBRARY_ROOTS_CHANGED
    }
}
