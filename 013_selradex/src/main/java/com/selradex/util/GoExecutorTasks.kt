@file:JvmName("GoExecutorTasks")

package com.selradex.util

import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * Runs a task of [GoExecutor.createTask] in this coroutine, off the calling thread; cancelling the coroutine
 * cancels the task (its process is stopped).
 */
suspend fun Task.Backgroundable.runGoExecutorTask() {
  val indicator = ProgressIndicatorBase()
  @OptIn(InternalCoroutinesApi::class)
  val handle = currentCoroutineContext().job.invokeOnCompletion(onCancelling = true) { if (it != null) indicator.cancel() }
  try {
    withContext(Dispatchers.IO) { runInterruptible { runWith(indicator) } }
  }
  finally {
    handle.dispose()
  }
  currentCoroutineContext().ensureActive()
}
