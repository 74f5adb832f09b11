// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui.update

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration

/** Builds an [UpdateQueue] that runs in a coroutine scope after a quiet [delay]. */
class DebouncedUpdates private constructor(private val cs: CoroutineScope, private val name: String, private val delay: Duration) {
  private var restartTimerOnAdd = false

  /** Whether each queued request starts the delay anew. */
  fun restartTimerOnAdd(restart: Boolean): DebouncedUpdates = apply { restartTimerOnAdd = restart }

  /** The queue that runs [action] with the latest request once the requests stop. */
  fun <T> runLatest(action: suspend (T) -> Unit): UpdateQueue<T> = UpdateQueue(cs, name, delay, restartTimerOnAdd, action)

  companion object {
    @JvmStatic
    fun forScope(cs: CoroutineScope, name: String, delay: Duration): DebouncedUpdates = DebouncedUpdates(cs, name, delay)
  }
}

/** Requests merged into runs of one action; [isAllExecuted] once a run started after the last request has ended. */
class UpdateQueue<T> internal constructor(cs: CoroutineScope, private val name: String, private val delay: Duration,
                                          private val restartTimerOnAdd: Boolean, private val action: suspend (T) -> Unit) {
  private val requests = Channel<Pair<Long, T>>(Channel.CONFLATED)
  private val queued = AtomicLong()
  private val executed = MutableStateFlow(0L)

  init {
    cs.launch {
      while (true) {
        var latest = requests.receive()
        while (true) {
          val next = withTimeoutOrNull(delay) { requests.receive() } ?: break
          latest = next
          if (!restartTimerOnAdd) break
        }
        try {
          action(latest.second)
        }
        catch (e: CancellationException) {
          throw e
        }
        catch (e: Throwable) {
          LOG.error("$name: update failed", e)
        }
        executed.value = maxOf(executed.value, latest.first)
      }
    }
  }

  fun queue(request: T) {
    requests.trySend(queued.incrementAndGet() to request)
  }

  val isAllExecuted: Boolean get() = executed.value >= queued.get()

  suspend fun awaitAllExecuted() {
    val last = queued.get()
    executed.first { it >= last }
  }

  private companion object {
    val LOG = Logger.getInstance(UpdateQueue::class.java)
  }
}
