/*
 * Schedules initialization and incremental rebuilds of JSImportGraph instances for one project.
 * Work is queued as suspend blocks into taskChannel. A single coroutine, started at construction,
 * drains that queue and runs each block under a background progress on a dispatcher with limited
 * parallelism. graphJobs, guarded by jobsMutex, keeps the latest job per graph, so a new rebuild
 * cancels the previous one and a second initialization joins the running one. In unit tests, work
 * runs synchronously unless enableAsyncMode was called.
 */
package com.intellij.lang.javascript.config.graph

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.ui.ActiveGraphJob
import com.intellij.lang.typescript.compiler.ui.GraphJobState
import com.intellij.lang.typescript.compiler.ui.GraphJobType
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.application
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
class JSGraphBuildExecutor(private val project: Project, cs: CoroutineScope) : Disposable {

  // Dispatcher used for building import graphs
  // Internally has limited number of threads
  internal val graphDispatcher = Dispatchers.IO.limitedParallelism(threadsLimit)
  /**
   * Every job started by startJob is sent here when it finishes; unlimited capacity means trySend
   * succeeds while the channel is open.
   */
  internal val finishedJobChannel: Channel<Job> = Channel(Channel.UNLIMITED)
  /**
   * FIFO queue consumed by processTasksUnderCommonProgress; unlimited capacity lets non-suspending
   * callers enqueue with trySend.
   */
  internal val taskChannel: Channel<suspend CoroutineScope.() -> Unit> = Channel(Channel.UNLIMITED)

  /**
   * Makes the read-then-put on graphJobs atomic between coroutines.
   */
  private val jobsMutex = Mutex()
  /**
   * Entries are replaced or removed only by reset, so finished and cancelled jobs stay visible to
   * getActiveGraphJobs.
   */
  private val graphJobs: ConcurrentHashMap<JSImportGraph, Job> = ConcurrentHashMap<JSImportGraph, Job>()

  private var syncBuildInTests = true

  init {
    // The consumer loop lives as long as cs.
    cs.launch { processTasksUnderCommonProgress(this) }
  }

  /**
   * Entry point for updating existing imports graph. Ensures only one update is running at a time per graph.
   * If there is already a running job for the [graph], it will be canceled
   */
  fun scheduleGraphRebuild(graph: JSImportGraph, file: VirtualFile) {
    // In synchronous test mode the rebuild runs inline with a two-minute limit, and an
    // uninitialized graph is left untouched.
    if (application.isUnitTestMode && syncBuildInTests) {
      if (!graph.isInitialized) return
      runBlocking {
        withTimeout(2.minutes) {
          graph.rebuildEdges(file)
        }
      }
      return
    }
    // Outside tests the caller returns at once and the rebuild runs later in queue order.
    runUnderCommonProgress {
      runRebuildGraph(graph, file)
    }
  }

  /**
   * Entry point for initializing new imports graph instance. Allows only one initialization at a time per [graph]-object
   */
  fun ensureGraphInitialized(graph: JSImportGraph, buildGraph: suspend () -> Unit) {
    // If we know we are in a special case - launch graph build synchronously
    val progressIndicator = ProgressManager.getInstance().progressIndicator
    // These three values are captured once and pick which of the paths below is taken.
    val isWriteAccessAllowed = application.isWriteAccessAllowed
    val isModalProgress = progressIndicator?.isModal ?: false
    val isEdt = application.isDispatchThread
    if (application.isUnitTestMode && syncBuildInTests) {
      runBlocking {
        withTimeout(2.minutes) {
          buildGraph()
        }
      }
      return
    }
    else if (isEdt && isModalProgress) {
      runBlocking {
        // runBlocking on the EDT does not watch the modal indicator, so this poller checks it
        // every 50 ms and cancels the whole scope when the user cancels.
        val canceler = launch(Dispatchers.IO.limitedParallelism(1)) {
          while (true) {
            delay(50.milliseconds)
            if (progressIndicator?.isCanceled == true) {
              this@runBlocking.cancel()
            }
          }
        }
        buildGraph()
        // Without this, the endless poller child would keep runBlocking from ever returning.
        canceler.cancel()
      }
      return
    }
    else if (isWriteAccessAllowed || isEdt) {
      // A write action or the EDT must not block on a build, so the work is only enqueued.
      scheduleGraphInit(graph, buildGraph)
      return
    }
    if (application.isReadAccessAllowed && DumbService.isDumb(project)) {
      // Under read action in dumb mode only schedule the initialization
      scheduleGraphInit(graph, buildGraph)
      return
    }
    // Send the job and await for it from the calling thread
    runBlockingCancellable {
      // On a background thread the caller blocks until initialization ends and can cancel the
      // wait.
      awaitGraphInitUnderCommonProgress(graph, buildGraph)
    }
  }

  private fun scheduleGraphInit(graph: JSImportGraph, initGraph: suspend () -> Unit) {
    runUnderCommonProgress {
      runInitGraph(graph, initGraph)
    }
  }

  private suspend fun runRebuildGraph(graph: JSImportGraph, file: VirtualFile) {
    jobsMutex.withLock {
      // Only one rebuild is possible per graph
      // If new rebuild job is scheduled, we will cancel the previous one
      graphJobs[graph]?.cancel()
      // The registered job is the coroutine running this block, so a later rebuild of the same
      // graph can cancel it.
      graphJobs.put(graph, currentCoroutineContext().job)
    }
    graph.rebuildEdges(file)
  }

  private suspend fun runInitGraph(graph: JSImportGraph, buildGraph: suspend () -> Unit) {
    if (graph.isInitialized) return
    val existingInit = jobsMutex.withLock {
      val existingJob = graphJobs[graph]
      // An inactive job (finished, failed or cancelled) is replaced, so a failed initialization
      // can be tried again.
      if (existingJob != null && existingJob.isActive) {
        existingJob
      }
      else {
        graphJobs.put(graph, currentCoroutineContext().job)
        null
      }
    }
    if (existingInit != null) {
      // If another job for initiating graph is already in progress, join
      existingInit.join()
      return
    }
    buildGraph()
  }

  private suspend fun awaitGraphInitUnderCommonProgress(
    graph: JSImportGraph,
    buildGraph: suspend () -> Unit,
  ) {
    if (graph.isInitialized) return
    val initDone = CompletableDeferred<Unit>()
    // This placeholder task only waits for initDone, which shows the shared progress while the
    // caller does the real work. Because tasks run one after another, it also holds back later
    // queued tasks until the initialization ends.
    runUnderCommonProgress { initDone.await() }
    runCatching {
      runInitGraph(graph, buildGraph)
    }.onFailure {
      // Failing the deferred lets the placeholder task end instead of blocking the queue forever.
      initDone.completeExceptionally(it)
      throw it
    }
    runCatching {
      initDone.complete(Unit)
    }.onFailure {
      initDone.completeExceptionally(it)
      throw it
    }
    initDone.await()
  }

  private fun runUnderCommonProgress(block: suspend CoroutineScope.() -> Unit) {
    // On a closed channel trySend fails and the block is silently dropped.
    taskChannel.trySend(block)
  }

  // Takes queued tasks one by one and runs each under a background progress
  private suspend fun processTasksUnderCommonProgress(cs: CoroutineScope) {
    while (true) {
      // After dispose closes the channel, receive throws, which ends this loop.
      val task = taskChannel.receive()
      // supervisorScope returns only after its child completes, so tasks never overlap, and a
      // failing task does not cancel this loop.
      val progressJob = supervisorScope {
        launch {
          withBackgroundProgress(project, JavaScriptBundle.message("typescript.import.graph.update.progress.text")) {
            startJob(task)
          }
        }
      }
      progressJob.join()
    }
  }

  /**
   * Work actually performed under the hood of execution management.
   */
  internal fun CoroutineScope.startJob(block: suspend CoroutineScope.() -> Unit): Job = launch(graphDispatcher) { block() }.apply {
    // Runs on normal completion, failure and cancellation alike.
    invokeOnCompletion {
      finishedJobChannel.trySend(this)
    }
  }

  fun reset() {
    // Only registered jobs are cancelled; tasks still waiting in taskChannel are not.
    graphJobs.forEach { it.value.cancel() }
    graphJobs.clear()
  }

  override fun dispose() {
    reset()
    finishedJobChannel.close()
    taskChannel.close()
  }

  fun getActiveGraphJobs(): List<ActiveGraphJob> = buildList {
    graphJobs.forEach { (graph, job) ->
      val jobType = if (graph.isInitialized) GraphJobType.REBUILDING else GraphJobType.INITIALIZATION
      // A cancelled job also reports completed once done, so isCancelled must be checked before
      // isCompleted.
      when {
        job.isActive -> add(ActiveGraphJob(graph, GraphJobState.ACTIVE, jobType))
        job.isCancelled -> add(ActiveGraphJob(graph, GraphJobState.CANCELED, jobType))
        job.isCompleted -> add(ActiveGraphJob(graph, GraphJobState.COMPLETED, jobType))
      }
    }
  }

  @TestOnly
  fun finishAllTasks(timeoutMs: Long = 30_000L) {
    val tasksStartTime = System.currentTimeMillis()
    val awaitCompletableDeferred = CompletableDeferred<Unit>()
    // The waiting block is queued behind all earlier tasks. It loops because joined jobs may have
    // registered new ones, and it stops only when no registered job is active.
    taskChannel.trySend {
      while (true) {
        yield()
        val activeJobs = graphJobs.values.filter { it.isActive }
        if (activeJobs.isEmpty()) {
          awaitCompletableDeferred.complete(Unit)
          break
        }
        activeJobs.joinAll()
      }
    }
    // The timeout is the total budget minus the time already spent enqueueing.
    runBlockingMaybeCancellable { withTimeout(timeoutMs - (System.currentTimeMillis() - tasksStartTime)) { awaitCompletableDeferred.await() } }
  }

  @TestOnly
  fun enableAsyncMode(disposable: Disposable) {
    syncBuildInTests = false
    // Synchronous test mode comes back when the test's disposable is disposed.
    Disposer.register(disposable) {
      syncBuildInTests = true
    }
  }

  companion object {
    @JvmStatic
    fun getService(project: Project): JSGraphBuildExecutor = project.service()
  }
}
