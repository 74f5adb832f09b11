// Stand-in for the host IDE platform: the application, running tasks on Swing's event thread and a pool.
package com.intellij.ide.host

import com.intellij.openapi.application.Application
import com.intellij.openapi.util.Computable
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import javax.swing.SwingUtilities

class HostApplication private constructor() : ComponentContainer("application"), Application {
  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }

  override fun isUnitTestMode(): Boolean = System.getProperty("idea.is.unit.test") == "true"

  override fun isHeadlessEnvironment(): Boolean = GraphicsEnvironment.isHeadless()

  override fun isDispatchThread(): Boolean = SwingUtilities.isEventDispatchThread()

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  override fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }

  override fun executeOnPooledThread(runnable: Runnable) {
    pool.execute(runnable)
  }

  /**
   * Read and write actions here run at once on any thread without a lock, whereas the platform
   * takes its lock and demands the event thread for writes.
   */
  override fun runReadAction(runnable: Runnable) = runnable.run()

  override fun <T : Any?> runReadAction(computable: Computable<T>): T = computable.compute()

  override fun runWriteAction(runnable: Runnable) = runnable.run()

  override fun <T : Any?> runWriteAction(computable: Computable<T>): T = computable.compute()

  companion object {
    private val application by lazy { HostApplication() }

    @JvmStatic
    fun getInstance(): HostApplication = application
  }
}
