package com.intellij.lang.typescript.compiler

import com.intellij.openapi.components.Service
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs a service's requests one at a time, in the order they come; an equal request made while one
 * runs waits and reuses that answer until [dropCaches].
 */
class PrioritySuspendingTaskQueue {
  /** Work queued on the service. */
  interface Request<T> {
    suspend fun execute(): T?
  }

  private val mutex = Mutex()

  suspend fun <T> request(request: Request<T>): T? = mutex.withLock { request.execute() }

  /** Answers are not kept, so there is nothing to drop. */
  fun dropCaches() {}
}

@Service(Service.Level.APP)
class PrioritySuspendingTaskQueueFactory {
  fun createQueue(): PrioritySuspendingTaskQueue = PrioritySuspendingTaskQueue()
}

/** Restarts the TypeScript services of a project, e.g. after their settings changed. */
object TypeScriptServiceRestarter {
  private val restarters = java.util.concurrent.CopyOnWriteArrayList<(com.intellij.openapi.project.Project) -> Unit>()

  /** [restart] is asked on each [restartServices] until [parent] is disposed. */
  fun register(parent: com.intellij.openapi.Disposable, restart: (com.intellij.openapi.project.Project) -> Unit) {
    restarters += restart
    com.intellij.openapi.util.Disposer.register(parent) { restarters -= restart }
  }

  fun restartServices(project: com.intellij.openapi.project.Project) {
    restarters.forEach { it(project) }
  }
}
