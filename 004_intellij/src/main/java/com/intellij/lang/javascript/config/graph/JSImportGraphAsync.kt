package com.intellij.lang.javascript.config.graph

import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.getApplication

import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntArraySet
import it.unimi.dsi.fastutil.ints.IntCollection
import it.unimi.dsi.fastutil.ints.IntList
import it.unimi.dsi.fastutil.ints.IntLists
import it.unimi.dsi.fastutil.ints.IntOpenHashSet

import java.util.ArrayDeque
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.jetbrains.annotations.ApiStatus

/**
 * Import graph that is built asynchronously in the background.
 * - Changed files can not be immediately added to graph, so queries may return an inactual state.
 */
@ApiStatus.Internal
class JSImportGraphAsync(searcher: JSFileImports, rootFile: VirtualFile) : JSImportGraph(searcher, rootFile) {
  private val graphCache: JSConfigGraphCache = JSConfigGraphCache.getService(searcher.project)

  @Volatile
  private var idsSnapshot = IntOpenHashSet()

  @Volatile
  private var ids = IntOpenHashSet()

  @Volatile
  private var rootIds = IntArray(0)
  private var workingPool = Int2ObjectOpenHashMap<VirtualFile>()

  private val outEdges = Int2ObjectOpenHashMap<IntList>()
  /** Exclusive lock for the operations from [runInitialBuildAsync] and [rebuildEdges] */
  private val graphMutex = Mutex()

  /** Should garbage be collected on finish of building */
  private val removeNotReachable = AtomicBoolean(false)

  /**
   * Files edited during build: id → file.
   * [ConcurrentHashMap] merges edits so only the last state per file is kept while [buildActive].
   */
  private val changedDuringBuild = ConcurrentHashMap<Int, VirtualFile>()

  /**
   * `true` while [runBuildAsync] is processing the working pool;
   * changes seen meanwhile are collected in [changedDuringBuild].
   */
  @Volatile
  private var buildActive = false

  override val roots: MutableCollection<VirtualFile>
    get() {
      initialize()
      val snap = idsSnapshot
      // Reads only the published snapshot, so callers see the graph as of the last finished build,
      // never a set still being filled.
      return rootIds.copyAsFiles(snap)
    }

  override fun getNodes(): MutableSet<VirtualFile> {
      initialize()
      val snap = idsSnapshot
      // Returns a copy, so a later build that replaces the snapshot does not change what the
      // caller holds.
      return snap.copyAsFiles()
    }

  override val nodeCount: Int
    get() = idsSnapshot.size

  override val workingPoolSize: Int
    get() = workingPool.size

  override fun containsId(fileId: Int): Boolean {
    initialize()
    val snap = idsSnapshot
    return snap.contains(fileId)
  }

  override fun isRebuildOnChange(file: VirtualFile): Boolean {
    val filedId = getFileId(file)
    // Checks the working set rather than the snapshot, so files reached by a running build already
    // count as in the graph.
    val inGraph = ids.contains(filedId)
    if (!inGraph && buildActive) {
      // A file not yet in the graph may be added by the running build after this check;
      // remembering it lets scheduleMissedRebuilds queue a rebuild once the build ends.
      changedDuringBuild[filedId] = file
    }
    return inGraph
  }

  override fun initialize(): JSImportGraphAsync {
    if (isInitialized) return this
    graphCache.ensureGraphInitialized(this) { runInitialBuildAsync() }
    return this
  }

  override fun initialize(tryOnly: Boolean): Boolean {
    // Initialization is always requested, so this always reports success regardless of tryOnly.
    initialize()
    return true
  }

  override suspend fun rebuildEdges(file: VirtualFile) {
    try {
      graphMutex.withLock {
        val fileId = getFileId(file)
        // Only files that already have out edges are diffed; for any other file this call only
        // resumes processing of the current pool.
        if (outEdges.containsKey(fileId)) {
          val (addedIds, removedIds, newFilesWithIds) = calculateDiffs(file, fileId)
          val edgesChanged = addedIds.isNotEmpty() || removedIds.isNotEmpty()
          if (edgesChanged) {
            // file dependencies are modified
            lastBuildTime.set(0)
            // Removed edges may leave nodes unreachable; they are collected only after the pool is
            // processed.
            removeNotReachable.set(true)
            outEdges.put(fileId, IntArrayList(newFilesWithIds.keys))
          }
          if (removedIds.isNotEmpty() && workingPool.isNotEmpty()) {
            // Pool entries queued only through a removed edge would otherwise be built as
            // unreachable nodes.
            retainReachablePoolEntries()
          }
          if (addedIds.isNotEmpty()) { // queue new files that are not in the graph yet
            for ((newFileId, newFile) in newFilesWithIds) {
              // Files already in the graph keep their existing edges and are not processed again.
              if (!ids.contains(newFileId)) {
                workingPool.put(newFileId, newFile)
              }
            }
          }
        }
        // though an immediate rebuild is performed (pool may not be empty)
        // there is no guarantee that a change in the graph will be caused by this change,
        // as further changes from other files can happen
        runBuildAsync()
        // Every root is added to ids when it is processed, so ids can never hold fewer entries
        // than rootIds.
        assert(ids.size >= rootIds.size)
      }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown so the graph is kept; it is reset only on real failures.
      throw e
    }
    catch (e: Exception) {
      // A failure may leave ids, outEdges and the pool out of step, so the whole graph is dropped
      // and built again.
      resetGraph()
      JSConfigGraphCache.LOG.error(e)
    }
  }

  private data class GraphDiffs(
    val addedIds: IntArraySet,
    val removedIds: IntArraySet,
    val newFilesWithIds: Int2ObjectMap<VirtualFile>
  )

  private suspend fun calculateDiffs(file: VirtualFile, fileId: Int): GraphDiffs {
    val newFiles = runInReadActionIfNeed {
      searcher.getOutFiles(file)
    }
    val newFilesWithIds = newFiles.copyAsIdToFileMap()
    val newFileIds = newFilesWithIds.keys
    /**
     * Checked before reading outEdges, so a cancelled call stops before the diff is computed.
     */
    Cancellation.ensureActive()
    // Diff calculation
    val oldOutIds: IntList = outEdges.getOrDefault(fileId, IntLists.EMPTY_LIST)
    // addedIds = containedNewFileIds - oldContainedFileIds
    val addedIds = IntArraySet(newFileIds)
    // removedIds = oldContainedFileIds - containedNewFileIds
    val removedIds = IntArraySet(oldOutIds)
    /**
     * Example: old out edges {1,2,3} and new {2,3,4} give addedIds {4} and removedIds {1}.
     */
    addedIds.removeAll(oldOutIds)
    removedIds.removeAll(newFileIds)

    return GraphDiffs(addedIds, removedIds, newFilesWithIds)
  }

  /**
   * Retain only those workingPool entries that are out nodes of nodes reachable from roots
   * and are not in the graph yet.
   */
  private fun retainReachablePoolEntries() {
    if (workingPool.isEmpty()) return
    val reachableFromRoots = reachableFromRoots
    val validPoolEntries = IntOpenHashSet()
    for (nodeId in reachableFromRoots) {
      val outs = outEdges.getOrDefault(nodeId, IntLists.EMPTY_LIST)
      if (outs.isNotEmpty()) {
        for (outId in outs) {
          if (!ids.contains(outId)) {
            validPoolEntries.add(outId)
          }
        }
      }
    }
    // Example: with graph nodes {1,2}, edges 1→{2,5} and pool {5,7}, only 5 is kept, because 7 is
    // no longer the target of any reachable node.
    workingPool.keys.retainAll(validPoolEntries)
  }

  private suspend fun runInitialBuildAsync() {
    try {
      graphMutex.withLock {
        // Another caller may have finished the build while this one waited for the mutex.
        if (isInitialized) return@withLock
        // workingPool can be filled from rebuildEdges before initialization
        // removeNotReachable means that this is a rebuild, process previous cached workingPool
        if (workingPool.isEmpty() && !removeNotReachable.get()) {
          // Roots are loaded only on the first build; a rebuild or a pool filled by rebuildEdges
          // keeps the cached roots.
          val rootFiles = runInReadActionIfNeed { searcher.getRootFiles(rootFile) }
          updateRootIdsAndWorkingPool(rootFiles)
        }
        runBuildAsync()
      }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Exception) {
      resetGraph()
      JSConfigGraphCache.LOG.error(e)
    }
  }

  private suspend fun runBuildAsync() {
    // N consumers (eg rebuild + initialization)
    check(graphMutex.isLocked) { "The method should be called under graphMutex lock" }
    // Readers may hold the old snapshot, so the build writes to a copy instead of the published
    // set.
    ensureIdsMutable()
    // Set before processing so isRebuildOnChange records changes made while the pool drains.
    buildActive = true
    try {
      if (workingPool.isNotEmpty()) {
        runBuildSingleWorker()
      }
    } catch (e: Throwable) {
      buildActive = false
      // Changes recorded before the failure are still queued, so they are not lost.
      scheduleMissedRebuilds()
      throw e
    }
    try {
      // do clean up only after pool is processed
      if (removeNotReachable.get()) {
        removeNotReachableFromRoots()
      }
      markAsFinished()
    }
    catch (e: Throwable) {
      buildActive = false
      scheduleMissedRebuilds()
      throw e
    }
    buildActive = false
    // process missed changes
    scheduleMissedRebuilds()
  }

  /** Processes the working pool in the current coroutine */
  private suspend fun runBuildSingleWorker() {
    // Roots are a lower bound on the final node count, which saves early rehashing.
    ids.ensureCapacity(rootIds.size)
    outEdges.ensureCapacity(rootIds.size)
    searcher.startCaching()
    var start = 0L
    try {
      start = System.currentTimeMillis()
      // The whole pool is processed in one read action when one is not already held.
      runInReadActionIfNeed { doBuild() }
    }
    finally {
      searcher.stopCaching()
      // A zero start means the timer never started, so no time is added.
      if (start != 0L) {
        lastBuildTime.addAndGet(System.currentTimeMillis() - start)
      }
    }
  }

  private fun doBuild() {
    while (workingPool.isNotEmpty()) {
      if (isSlow) {
        // reduce the load
        Thread.sleep(10)
      }
      // Takes an arbitrary entry; the processing order does not affect the resulting graph.
      val iter = workingPool.entries.iterator()
      val entry = iter.next()
      val fileId = entry.key
      val file = entry.value
      iter.remove()
      // A file queued twice before being processed is handled only once.
      if (ids.add(fileId)) {
        var isCommited = false
        // out nodes this scan queued itself; nodes other files queued stay in the pool on failure
        val queuedHere = IntArrayList()
        try {
          val outFileIds = IntArrayList()
          // The edge list is stored before it is filled, so on failure the catch block can find
          // its partial contents.
          outEdges.put(fileId, outFileIds)
          searcher.getOutFiles(file) { given ->
            val outFileId: Int = getFileId(given)
            outFileIds.add(outFileId)
            if (!ids.contains(outFileId) && workingPool.put(outFileId, given) == null) {
              queuedHere.add(outFileId)
            }
          }
          isCommited = true
        }
        catch (e: Throwable) {
          // keep the node to try again later
          ids.remove(fileId)
          // The failed node goes back to the pool so a later build retries it.
          workingPool.put(fileId, file)
          // clean garbage from out nodes
          for (i in 0..<queuedHere.size) {
            // Out nodes queued by the partial scan are removed again; they are re-queued when the
            // node is retried.
            workingPool.remove(queuedHere.getInt(i))
          }
          outEdges.get(fileId)?.clear()
          throw e
        }
      }
    }
  }

  @Deprecated("Use runBuildSingleWorker instead")
  private suspend fun runBuildWorkers() {
    val workerNumber = 4
    val rebuildLock = ReentrantLock()
    val doneCount = intArrayOf(0)
    val restartChannel = Channel<Unit>(Channel.UNLIMITED)
    ensureIdsMutable()
    ids.ensureCapacity(rootIds.size)
    outEdges.ensureCapacity(rootIds.size)
    searcher.startCaching()
    var start = 0L
    try {
      start = System.currentTimeMillis()
      coroutineScope {
        for (i in 0..<workerNumber) {
          // worker 0 = start in the current scope,
          // else in an appropriate dispatcher (which allows parallel run workerNumber coroutines)
          val context = if (i == 0) currentCoroutineContext() else graphCache.graphDispatcher
          launchWorker(this, rebuildLock, restartChannel, doneCount, context)
        }
        launch {
          while (restartChannel.receiveCatching().getOrNull() != null) {
            launchWorker(this, rebuildLock, restartChannel, doneCount)
          }
        }
      }
    }
    finally {
      restartChannel.close()
      searcher.stopCaching()
      if (start != 0L) {
        lastBuildTime.addAndGet(System.currentTimeMillis() - start)
      }
    }
  }

  private fun launchWorker(
    scope: CoroutineScope,
    rebuildLock: ReentrantLock,
    restartChannel: Channel<Unit>,
    doneCount: IntArray,
    context: CoroutineContext = graphCache.graphDispatcher,
  ) {
    scope.launch(context) {
      runInReadActionIfNeed { doBuild(rebuildLock, restartChannel, doneCount) }
      val allDone = rebuildLock.withLock {
        // A worker that finds the pool empty counts as done; after all four report done, the
        // restart loop is closed.
        doneCount[0]++
        doneCount[0] >= 4
      }
      if (allDone) restartChannel.close()
    }
  }

  private fun doBuild(rebuildLock: ReentrantLock, restartChannel: Channel<Unit>, doneCount: IntArray) {
    while (true) {
      if (isSlow) {
        // reduce the load
        Thread.sleep(10)
      }
      val file = rebuildLock.withLock {
        if (workingPool.isEmpty()) return
        val iter = workingPool.values.iterator()
        val next = iter.next()
        iter.remove()
        next
      }
      var isCommited = false
      val fileId = getFileId(file)
      // ids is shared between workers, so membership checks happen under the lock.
      if (rebuildLock.withLock { ids.add(fileId) }) {
        try {
          val outFiles = searcher.getOutFiles(file)
          val outFileIds = IntArrayList(outFiles.size)
          rebuildLock.withLock {
            for (outFile in outFiles) {
              val outFileId: Int = getFileId(outFile)
              outFileIds.add(outFileId)
              if (!ids.contains(outFileId)) {
                workingPool.put(outFileId, outFile)
              }
            }
            outEdges.put(fileId, outFileIds)
            isCommited = true
            // New pool entries were added, so workers that already stopped are restarted to share
            // the work.
            if (doneCount[0] > 0) {
              val toRestart: Int = doneCount[0]
              doneCount[0] = 0
              for (i in 0..<toRestart) {
                restartChannel.trySend(Unit)
              }
            }
          }
        }
        catch (e: Throwable) {
          if (!isCommited) rebuildLock.withLock {
            // keep the node to try again later
            ids.remove(fileId)
            workingPool.put(fileId, file)
          }
          throw e
        }
      }
    }
  }

  private fun updateRootIdsAndWorkingPool(rootFiles: Collection<VirtualFile>) {
    val newRootIds = IntArray(rootFiles.size)
    workingPool.ensureCapacity(rootFiles.size)
    var i = 0
    for (file in rootFiles) {
      val rootFileId: Int = getFileId(file)
      newRootIds[i++] = rootFileId
      workingPool.put(rootFileId, file)
    }
    rootIds = newRootIds
  }

  private fun markAsFinished() {
    // Building runs until the pool is empty, so a non-empty pool here means entries would be lost.
    assert(workingPool.isEmpty()) { "workingPool must be empty on finish" }
    // release memory
    workingPool = Int2ObjectOpenHashMap<VirtualFile>()
    initialized.set(true)
    // Publishing ids makes it the snapshot; the next build copies it before writing.
    idsSnapshot = ids
    removeNotReachable.set(false)
    // Lets dependent caches notice that the graph has a new state.
    graphCache.graphModificationTracker.incModificationCount()
  }

  /** Drain [changedDuringBuild], return files that were in graph at the end of build.
   * New files (without id) or files removed from graph are dropped. */
  private fun drainMissedChanges(): List<VirtualFile> {
    if (changedDuringBuild.isEmpty()) return emptyList()

    val result = ArrayList<VirtualFile>()
    val iter = changedDuringBuild.entries.iterator()
    while (iter.hasNext()) {
      val (fileId, file) = iter.next()
      iter.remove()
      // Only files that still have out edges at the end of the build get a rebuild; files never
      // added or already removed are dropped.
      if (outEdges.containsKey(fileId)) {
        result.add(file)
      }
    }

    return result
  }

  /** Schedule rebuild for files changed during build */
  private fun scheduleMissedRebuilds() {
    val missedFiles = drainMissedChanges()
    if (missedFiles.isEmpty()) return

    if (JSConfigGraphCache.LOG.isDebugEnabled) {
      JSConfigGraphCache.LOG.debug("Scheduling rebuilds for ${missedFiles.size} files changed during build")
    }
    for (file in missedFiles) {
      graphCache.addToRebuildQueue(file)
    }
  }

  private val reachableFromRoots: IntCollection
    // invoke under graphMutex lock
    get() = getReachableFrom(IntOpenHashSet(rootIds))

  /**
   * Returns [toCheck] together with all graph nodes reachable from it via out edges.
   */
  private fun getReachableFrom(toCheck: IntCollection): IntCollection {
    // eliminate duplicates
    val result = IntOpenHashSet(toCheck)
    val toCheck = ArrayDeque(result)
    while (!toCheck.isEmpty()) {
      val fileToCheck = toCheck.pop()
      // cut off broken nodes
      if (ids.contains(fileToCheck)) {
        val fileToCheckOuts: IntList = outEdges.getOrDefault(fileToCheck, IntLists.EMPTY_LIST)
        for (outFile: Int in fileToCheckOuts) {
          // Nodes not in ids, for example ones whose build failed, are not followed.
          if (ids.contains(outFile) && result.add(outFile)) {
            toCheck.addLast(outFile)
          }
        }
      }
    }
    return result
  }

  /**
   * Remove nodes that are not reachable from roots.
   */
  private fun removeNotReachableFromRoots() {
    val reachableFromRoots = reachableFromRoots
    // Sizes are equal only if every node is reachable, since the reachable set holds only ids plus
    // roots.
    if (reachableFromRoots.size == ids.size) return // everything is reachable
    ids.retainAll(reachableFromRoots)
    // drop out edges of removed nodes
    outEdges.keys.retainAll(reachableFromRoots)
  }

  private fun ensureIdsMutable() {
    // Identity comparison: a copy is needed only while the working set is still the published
    // snapshot.
    if (ids === idsSnapshot) {
      // the old snapshot is in use, graph can be modified
      ids = IntOpenHashSet(idsSnapshot)
    }
  }

  private fun resetGraph() {
    if (JSConfigGraphCache.LOG.isTraceEnabled) {
      JSConfigGraphCache.LOG.trace("Reset graph: workingPool: ${workingPool.size}, roots: ${rootIds.size} ids: ${ids.size}")
    }
    initialized.set(false)
    workingPool.clear()
    // Both fields point to one empty set, so the next build copies it before writing.
    ids = IntOpenHashSet().also { idsSnapshot = it }
    outEdges.clear()
    rootIds = IntArray(0)
    lastBuildTime.set(0)
    removeNotReachable.set(false)
    changedDuringBuild.clear()
    buildActive = false
  }

  /** Not supported by JSImportGraphAsync */
  override fun getIn(file: VirtualFile): MutableIterator<VirtualFile> {
    throw UnsupportedOperationException("Should not be called on JSImportGraphAsync")
  }

  /** Not supported by JSImportGraphAsync */
  override fun getOut(file: VirtualFile): MutableIterator<VirtualFile> {
    throw UnsupportedOperationException("Should not be called on JSImportGraphAsync")
  }

  /**
   *  Runs [action] directly if read access is already allowed, otherwise wraps it in [smartReadAction].
   */
  private suspend fun <T> runInReadActionIfNeed(action: () -> T): T {
    // Nesting smartReadAction inside an existing read action is avoided by running the action
    // directly.
    return if (getApplication().isReadAccessAllowed) action()
    else smartReadAction(searcher.project) {
      return@smartReadAction action()
    }
  }
}
