package com.selradex.vgo

import com.selradex.log.logger
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemRefreshStatus
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The dependency updates of one Go module that are running, one per task key: a new update of a key cancels the one
 * still running under it.
 */
class VgoUpdateProgressManager {
  private val running = ConcurrentHashMap<String, ProgressIndicatorEx>()

  fun startUpdate(taskKey: String): ProgressIndicatorEx {
    val indicator = UpdateIndicator()
    running.put(taskKey, indicator)?.cancel()
    LOG.debug("Update started: ", taskKey)
    return indicator
  }

  fun finishUpdate(taskKey: String, indicator: ProgressIndicatorEx, status: ExternalSystemRefreshStatus) {
    running.remove(taskKey, indicator)
    LOG.debug("Update finished: ", taskKey, " ", status)
  }

  /** Cancels every running update. */
  fun cancelAll() {
    running.values.forEach { it.cancel() }
    running.clear()
  }

  private class UpdateIndicator : ProgressIndicatorBase(), ProgressIndicatorEx {
    private val followers = CopyOnWriteArrayList<ProgressIndicatorEx>()

    override fun cancel() {
      super.cancel()
      followers.forEach { it.cancel() }
    }

    override fun addStateDelegate(delegate: ProgressIndicatorEx) {
      followers.add(delegate)
      if (isCanceled) delegate.cancel()
    }
  }

  private companion object {
    val LOG = logger("#go-project-model", VgoUpdateProgressManager::class.java)
  }
}
