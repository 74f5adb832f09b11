/*
 * Keeps an in-memory directed graph of the files reachable through imports from a set of root
 * files, keyed by integer file ids, with outEdges (file to import) and inEdges (import to
 * importer) kept as mirror adjacency lists. The first accessor call triggers initialize, which
 * asks the searcher for the roots and then crawls imports with several coroutine workers while
 * holding the write lock. Later, recalculateEdges replaces one file's imports, crawls any new
 * targets and drops nodes no longer reachable from the roots. Readers take the read lock, writers
 * the write lock, and a coroutine mutex serialises crawls; a detected inconsistency or a
 * cancellation mid-update clears the graph so the next accessor rebuilds it.
 */
package com.intellij.lang.javascript.config.graph

import com.intellij.lang.javascript.config.JSFileImports
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache.Companion.LOG
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.util.application
import com.intellij.util.graph.Graph

import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntCollection
import it.unimi.dsi.fastutil.ints.IntList
import it.unimi.dsi.fastutil.ints.IntLists

import java.util.ArrayDeque
import java.util.Deque
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.jetbrains.annotations.ApiStatus

/**
 * The searcher supplies both the roots (via getRootFiles(rootFile)) and each file's imports; every
 * accessor below builds the graph lazily on first use.
 */
open class JSImportGraph @Deprecated("Use JSConfigGraphCache.create instead of direct instantiation") constructor(val searcher: JSFileImports, val rootFile: VirtualFile) : Graph<VirtualFile> {
  @ApiStatus.Internal
  var lastBuildTime = AtomicLong()

  /**
   * Read once at construction from the project's cache service; when true, each crawled file adds
   * a 10 ms delay.
   */
  var isSlow = JSConfigGraphCache.getService(searcher.project).slowdownGraphBuilding
  /**
   * Reads ids without the lock and without initializing, so it reports 0 before the first build.
   */
  open val nodeCount: Int
    get() = ids.size
  open val rootCount: Int
    get() = rootNodes.size
  /**
   * Always 0 in this class; subclasses may override it.
   */
  open val workingPoolSize: Int
    get() = 0

  /**
   * No-op hook here; subclasses may override it.
   */
  open suspend fun rebuildEdges(file: VirtualFile) {}

  open fun isRebuildOnChange(file: VirtualFile): Boolean {
    return false
  }

  /**
   * Number of initialize(tryOnly) calls currently in progress, incremented on entry and
   * decremented in finally; a value of 2 or more means calls overlap, which unit tests report as
   * an error.
   */
  private val initializeCounter = AtomicLong()

  /**
   * Ids of the root files from the last build, replaced wholesale by each build and emptied by
   * resetGraph.
   */
  private var rootNodes = IntArray(0)

  // relation is directed from source to destination
  // i.e. outEdges show connection file -> import
  private val outEdges: Int2ObjectMap<IntList> = Int2ObjectOpenHashMap()
  /**
   * Mirror of outEdges: each id b in outEdges[a] has a matching entry a in inEdges[b], an
   * invariant removeOutNodesRecursive checks and enforces by throwing.
   */
  internal val inEdges: Int2ObjectMap<IntList> = Int2ObjectOpenHashMap()

  // all elements inside the local graph (could be a cycle)
  private val ids: Int2ObjectMap<VirtualFile> = Int2ObjectOpenHashMap()

  /**
   * Set only after a complete build under the write lock and cleared by resetGraph.
   */
  protected val initialized = AtomicBoolean(false)
  private val lock = ReentrantReadWriteLock()
  /**
   * Serialises doAddAsync runs on top of the write lock that their callers already hold.
   */
  private val graphMutex = Mutex()

  /**
   * Blocking form: waits for the write lock when a build is still needed.
   */
  open fun initialize(): JSImportGraph {
    initialize(false)
    return this
  }

  /**
   * Returns a fresh set, so callers may modify it without affecting the graph.
   */
  open val roots: MutableCollection<VirtualFile>
    get() {
      initialize()
      return lock.read {
        copyAsFiles(rootNodes)
      }
    }

  /**
   * Walks the graph breadth-first (pop takes the head, add appends) starting from the roots; the
   * result set doubles as the visited set, so cycles end when result.add returns false. The read
   * lock is reentrant for a thread holding the write lock, which lets removeNotAvailableFromRoots
   * call this.
   */
  val availableFromRoots: MutableSet<VirtualFile>
    get() {
      initialize()
      return lock.read {
        val toCheck = java.util.ArrayDeque<VirtualFile>(copyAsFiles(rootNodes))
        val result = HashSet<VirtualFile>()
        while (!toCheck.isEmpty()) {
          val pop = toCheck.pop()
          if (result.add(pop)) {
            val out = getOrDefault(outEdges, getFileId(pop))
            for (el in out) {
              toCheck.add(getNode(el)
                          ?: throw IllegalStateException("Graph is inconsistent. Out edges are missing"))
            }
          }
        }
        result
      }
    }

  /**
   * Snapshot of all nodes taken under the read lock.
   */
  override fun getNodes(): MutableSet<VirtualFile> {
    initialize()
    return lock.read {
      copyAsFiles(ids.keys)
    }
  }

  /**
   * Compares the old and new import sets before taking the write lock: equal size plus containment
   * means no change, e.g. old {a, b} and new {b, a} return at once, while new {a, c} triggers a
   * rebuild. Otherwise it drops the file's edges, re-adds them and crawls the targets, then prunes
   * nodes that only the dropped edges reached.
   */
  private fun recalculateEdges(file: VirtualFile, newOutFiles: Set<VirtualFile>) {
    val fileId = getFileId(file)
    val oldOutFiles = getValueUnderLock(file, outEdges)
    if (oldOutFiles.size == newOutFiles.size && newOutFiles.containsAll(oldOutFiles)) {
      return
    }
    val writeLock = lock.writeLock()
    writeLock.lock()
    try {
      removeOutNodesRecursive(fileId)
      add(file, newOutFiles)
      removeNotAvailableFromRoots()
      assert(ids.size >= rootNodes.size)
    }
    finally {
      writeLock.unlock()
    }
  }

  fun recalculateEdges(file: VirtualFile) {
    // Becomes true only once the graph may start changing; a cancellation before that point leaves
    // the graph intact, while one after it may leave a half-updated graph, so that graph is
    // cleared.
    var resetOnCancel = false
    try {
      logStartGraphUpdating(this, file)
      validate(file)
      //intentionally computed outside the lock
      val newFiles = searcher.getOutFiles(file).toSet()
      resetOnCancel = true
      recalculateEdges(file, newFiles)
      logEndGraphUpdating(this)
    }
    catch (e: ProcessCanceledException) {
      if (resetOnCancel) {
        resetGraph()
      }
      throw e
    }
    catch (e: IllegalStateException) {
      resetGraph()
      LOG.error(e)
    }
  }

  /**
   * Precondition for an update: the graph is built and the file is already a node; ids is read
   * here without the lock.
   */
  private fun validate(file: VirtualFile) {
    if (!initialized.get()) {
      throw IllegalStateException("The graph is not initialized")
    }
    if (!ids.containsKey(getFileId(file))) {
      throw IllegalStateException("No such node present in the graph")
    }
  }

  /**
   * For each old destination it removes one occurrence of fileId from that destination's in-list,
   * so duplicated edges are removed once per occurrence. A missing back-reference means the mirror
   * invariant broke and is reported as an IllegalStateException.
   */
  private fun removeOutNodesRecursive(fileId: Int) {
    val oldOut = getOrDefault(outEdges, fileId)
    for (oldDestination in oldOut) {
      val inForOldValue = getOrDefault(inEdges, oldDestination)
      val index = inForOldValue.indexOf(fileId)
      if (index == -1) {
        val node = getNode(oldDestination)
        assert(node != null)
        val fileNode = getNode(fileId)
        assert(fileNode != null)
        throw IllegalStateException("Inconsistent graph in: ${fileNode!!.path} out: ${node!!.path}")
      }
      inForOldValue.removeInt(index)
    }

    // getOrDefault may return the shared immutable empty list, which must not be cleared; a real
    // list is emptied in place and stays in the map.
    if (!oldOut.isEmpty()) {
      oldOut.clear()
    }
  }

  /**
   * Example: with ids {r, a, b} and only {r, a} reachable, b's out and in lists are removed, then
   * b leaves ids. Lists of kept nodes may still hold b's id; copyAsFiles skips ids that have no
   * node.
   */
  private fun removeNotAvailableFromRoots() {
    val availableFromRoot = availableFromRoots
    if (availableFromRoot.size == ids.size) {
      return
    }
    val toRemove = HashSet(copyAsFiles(ids.keys))
    toRemove.removeAll(availableFromRoot)
    for (el in toRemove) {
      val elId = getFileId(el)
      outEdges.remove(elId)
      inEdges.remove(elId)
    }
    for (el in toRemove) {
      ids.remove(getFileId(el))
    }
  }

  private fun getNode(id: Int): VirtualFile? {
    return ids[id]
  }

  /**
   * Registers the file, appends its new out edges and back-edges, then crawls the targets. The
   * crawl runs in a non-cancelable section so progress cancellation checks cannot stop it halfway
   * through the edge updates.
   */
  private fun add(file: VirtualFile, newOutFiles: Set<VirtualFile>) {
    val fileId = getFileId(file)
    ids[fileId] = file
    addEdges(outEdges, file, newOutFiles)
    val toCheck = ArrayList<VirtualFile>()
    for (outFile in newOutFiles) {
      toCheck.add(outFile)
      addEdge(inEdges, outFile, fileId)
    }
    val progressManager = ProgressManager.getInstance()
    progressManager.executeNonCancelableSection {
      add(toCheck)
    }
  }

  /**
   * Must run under this thread's write lock. It chooses how to block on the coroutine crawl: with
   * a 2-minute timeout in unit tests, with a watcher tied to the progress indicator on the EDT,
   * with plain blocking on the EDT without an indicator, and with runBlockingCancellable on other
   * threads.
   */
  private fun add(toProcess: Collection<VirtualFile>) {
    if (!lock.writeLock().isHeldByCurrentThread) {
      throw IllegalStateException("The method should be called under write lock")
    }
    if (application.isUnitTestMode) {
      runBlockingMaybeCancellable {
        withTimeout(2.minutes) {
          graphMutex.withLock {
            doAddAsync(toProcess)
          }
        }
      }
    }
    else if (application.isDispatchThread) {
      val progressIndicator = ProgressManager.getInstance().progressIndicator
      if (progressIndicator != null) {
        runBlocking {
          // cancels the blocking scope once the progress indicator gets cancelled
          val job = launch(Dispatchers.IO.limitedParallelism(1)) {
            // Polls every 50 ms on a single IO thread; cancelling the runBlocking scope also
            // cancels the crawl.
            while (true) {
              delay(50)
              if (progressIndicator.isCanceled) {
                this@runBlocking.cancel()
              }
            }
          }
          graphMutex.withLock {
            doAddAsync(toProcess)
          }
          // runBlocking waits for its children, so the endless watcher must be cancelled once the
          // crawl ends or the call would never return.
          job.cancel()
        }
      }
      else {
        if (!application.isUnitTestMode) {
          LOG.error("Graph building must not be done on EDT without progress indicator")
        }
        runBlocking {
          graphMutex.withLock {
            doAddAsync(toProcess)
          }
        }
      }
    }
    else {
      runBlockingCancellable {
        graphMutex.withLock {
          doAddAsync(toProcess)
        }
      }
    }
  }

  /**
   * Starts threadsLimit workers that share the toCheck queue. A worker claims a file by inserting
   * it into ids, so a file queued several times is expanded only once; it then fetches the file's
   * imports, records both edge directions and enqueues the imports. doneCount counts idle workers:
   * an idle worker yields until new files appear (then it resumes) or all threadsLimit workers are
   * idle (then it exits); e.g. with 4 workers, all stop once the fourth reaches an empty queue.
   */
  private suspend fun doAddAsync(toProcess: Collection<VirtualFile>) {
    val toCheck: Deque<VirtualFile> = ArrayDeque(toProcess)
    val toCheckMutex = Mutex()
    val idsMutex = Mutex()
    val edgesMutex = Mutex()
    // number of workers that currently found nothing to process
    val doneCount = AtomicInteger(0)
    var start = 0L
    try {
      start = System.currentTimeMillis()
      coroutineScope {
        repeat(threadsLimit) {
          launch {
            while (true) {
              ensureActive()
              val file = toCheckMutex.withLock {
                if (toCheck.isEmpty()) null else toCheck.pop()
              }
              if (file == null) {
                doneCount.incrementAndGet()
                // wait until either all workers are idle or new files appear
                while (true) {
                  if (doneCount.get() >= threadsLimit) {
                    return@launch
                  }
                  yield()
                  val hasMore = toCheckMutex.withLock { !toCheck.isEmpty() }
                  if (hasMore) {
                    doneCount.decrementAndGet()
                    break
                  }
                }
                continue
              }
              val fileId = getFileId(file)
              val isNew = idsMutex.withLock {
                if (ids.containsKey(fileId)) {
                  false
                }
                else {
                  ids.put(fileId, file)
                  true
                }
              }
              if (!isNew) {
                continue
              }
              // Calls the searcher directly when read access is already held; otherwise it uses
              // smartReadAction, which runs the search in a read action outside dumb mode.
              val files = if (application.isReadAccessAllowed) {
                searcher.getOutFiles(file)
              }
              else {
                smartReadAction(searcher.project) { searcher.getOutFiles(file) }
              }
              if (isSlow) {
                delay(10)
              }
              edgesMutex.withLock {
                // Creates an outEdges entry even for a file without imports, so each expanded file
                // has a list.
                val arr = getOrInitMapFor(outEdges, file)
                for (importedFile in files) {
                  arr.add(getFileId(importedFile))
                  addEdge(inEdges, importedFile, fileId)
                }
              }
              toCheckMutex.withLock {
                toCheck.addAll(files)
              }
            }
          }
        }
      }
    }
    finally {
      // Records a duration only if timing actually started.
      if (start != 0L) {
        lastBuildTime.set(System.currentTimeMillis() - start)
      }
    }
  }

  /**
   * Returns true when the graph was already built, either earlier or by a concurrent call; returns
   * false when this call built it or when tryOnly failed to get the lock. The non-try path
   * acquires the write lock while polling for cancellation, and runUnderWriteLock releases it.
   */
  open fun initialize(tryOnly: Boolean): Boolean {
    val counterValue = initializeCounter.incrementAndGet()
    try {
      if (initialized.get()) return true
      val writeLock = lock.writeLock()
      if (tryOnly) {
        if (!writeLock.tryLock()) {
          return false
        }
        return runUnderWriteLock(writeLock)
      }
      else {
        if (application.isUnitTestMode && checkInitializeCount) {
          if (counterValue >= 2) {
            LOG.error("Too many graph initializations: $counterValue")
          }
        }
        ProgressIndicatorUtils.awaitWithCheckCanceled(writeLock)
        return runUnderWriteLock(writeLock)
      }
    }
    finally {
      initializeCounter.decrementAndGet()
    }
  }

  /**
   * Takes over a write lock the caller already holds and always releases it, with searcher caching
   * active for the whole build. initialized is checked again because another thread may have
   * finished a build while this one waited. Roots are not yet in ids, so the crawl expands them
   * too; a cancellation clears the partial graph before rethrowing.
   */
  private fun runUnderWriteLock(writeLock: ReentrantReadWriteLock.WriteLock): Boolean {
    searcher.startCaching()
    try {
      if (initialized.get()) {
        return true
      }
      logStartGraphBuilding(this)
      val rootFiles = searcher.getRootFiles(rootFile)
      rootNodes = extractIdsForFiles(rootFiles)
      ProgressManager.checkCanceled()
      add(rootFiles)
      initialized.set(true)
      logEndGraphBuilding(this)
      return false
    }
    catch (e: ProcessCanceledException) {
      resetGraph()
      throw e
    }
    finally {
      writeLock.unlock()
      searcher.stopCaching()
    }
  }

  val isInitialized: Boolean
    get() = initialized.get()

  fun containsFile(file: VirtualFile): Boolean {
    return containsId(getFileId(file))
  }

  /**
   * Builds the graph first if needed, then checks membership under the read lock.
   */
  open fun containsId(fileId: Int): Boolean {
    initialize()
    return lock.read { ids.containsKey(fileId) }
  }

  /**
   * Returns iterators over fresh copies, so later graph changes are not seen and remove() affects
   * only the copy.
   */
  override fun getIn(file: VirtualFile): MutableIterator<VirtualFile> {
    initialize()
    return getValueUnderLock(file, inEdges).iterator()
  }

  override fun getOut(file: VirtualFile): MutableIterator<VirtualFile> {
    initialize()
    return getValueUnderLock(file, outEdges).iterator()
  }

  /**
   * Does not initialize the graph itself; the public callers do that first.
   */
  private fun getValueUnderLock(file: VirtualFile, mapFrom: Int2ObjectMap<IntList>): MutableSet<VirtualFile> {
    val readLock = lock.readLock()
    readLock.lock()
    try {
      return copyAsFiles(getOrDefault(mapFrom, getFileId(file)))
    }
    finally {
      readLock.unlock()
    }
  }

  /**
   * Clears all state and the initialized flag so the next accessor rebuilds from scratch; the lock
   * is reentrant, so callers already holding the write lock can call this too.
   */
  private fun resetGraph() {
    val writeLock = lock.writeLock()
    writeLock.lock()
    try {
      initialized.set(false)
      ids.clear()
      outEdges.clear()
      inEdges.clear()
      rootNodes = IntArray(0)
    }
    finally {
      writeLock.unlock()
    }
  }

  /**
   * Ids with no node in ids are skipped, and duplicates collapse, so the result may be smaller
   * than the input.
   */
  private fun copyAsFiles(elements: IntCollection): MutableSet<VirtualFile> {
    val result: MutableSet<VirtualFile> = HashSet<VirtualFile>(elements.size)
    val iterator = elements.iterator()
    while (iterator.hasNext()) {
      val id = iterator.nextInt()
      ids[id]?.let { result.add(it) }
    }
    return result
  }

  private fun copyAsFiles(elements: IntArray): MutableSet<VirtualFile> {
    val result = HashSet<VirtualFile>(elements.size)
    for (i in elements) {
      ids[i]?.let { result.add(it) }
    }
    return result
  }


  companion object {
    /**
     * Keeps the iteration order of files; a duplicate file gives a duplicate id.
     */
    private fun extractIdsForFiles(files: Collection<VirtualFile>): IntArray {
      val result = IntArray(files.size)
      var i = 0
      for (file in files) {
        result[i++] = getFileId(file)
      }
      return result
    }

    @JvmStatic
    fun getFileId(file: VirtualFile): Int {
      if (file is VirtualFileWithId) {
        return rememberFileId(file, file.getId())
      }
      return rememberFileId(file, file.getPath().hashCode())
    }

    /**
     * Appends without a duplicate check, so an edge added twice is listed twice.
     */
    internal fun addEdge(map: Int2ObjectMap<IntList>, key: VirtualFile, valueId: Int) {
      getOrInitMapFor(map, key).add(valueId)
    }

    private fun addEdges(map: Int2ObjectMap<IntList>, key: VirtualFile, values: Set<VirtualFile>) {
      val arr = getOrInitMapFor(map, key)
      for (value in values) {
        arr.add(getFileId(value))
      }
    }

    /**
     * Creates a mutable list on first use so that callers can append to it.
     */
    internal fun getOrInitMapFor(map: Int2ObjectMap<IntList>, key: VirtualFile): IntList {
      return map.computeIfAbsent(getFileId(key)) { _ -> IntArrayList() }
    }

    /**
     * A missing key yields the shared immutable empty list, which callers must only read.
     */
    private fun getOrDefault(map: Int2ObjectMap<IntList>, value: Int): IntList {
      val list = map[value]
      return list ?: IntLists.EMPTY_LIST
    }

    private fun logStartGraphBuilding(graph: JSImportGraph) {
      // Returns early unless trace logging is on, so the hash codes and the graph walk in
      // logGraphState run only while tracing.
      if (!LOG.isTraceEnabled) return
      LOG.trace(
        "Start building tsconfig graph. Hash: " + graph.hashCode() + ", file_imports_hash: " + graph.searcher.hashCode() + ",thread:" + Thread.currentThread().getName()
      )
    }

    private fun logEndGraphBuilding(graph: JSImportGraph) {
      if (!LOG.isTraceEnabled) return
      LOG.trace(
        "End building tsconfig graph. TypeScriptFileImports.hash:" + graph.searcher.hashCode() + ", thread: " + Thread.currentThread().getName()
      )
      logGraphState(graph)
    }

    private fun logStartGraphUpdating(graph: JSImportGraph, file: VirtualFile) {
      if (!LOG.isTraceEnabled) return
      LOG.trace(
        "Start updating tsconfig graph. Source: " + file.getName() + ". Nodes: " + graph.nodeCount + ", thread: " + Thread.currentThread()
          .getName()
      )
    }

    private fun logEndGraphUpdating(graph: JSImportGraph) {
      if (!LOG.isTraceEnabled) return
      LOG.trace("End updating tsconfig graph. Thread: " + Thread.currentThread().getName())
      logGraphState(graph)
    }

    /**
     * availableFromRoots walks the whole graph, so this is costly; it runs only after a build or
     * an update has finished.
     */
    private fun logGraphState(graph: JSImportGraph) {
      LOG.trace(
        "Graph (has:" + graph.hashCode() + ") roots: " + graph.rootCount + ", nodes: " + graph.nodeCount + ", available from roots: " + graph.availableFromRoots.size
      )
    }
  }
}
