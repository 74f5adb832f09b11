/*
 * Attaches a Composer file listener in one of two ways. It is either a backgroundable async
 * listener scoped to a child disposable of the parent, or, when a synchronous fallback is given
 * and async listening is disabled, a listener on the local file system. start and stop are
 * synchronized and toggle an atomic flag, so a repeated call returns false instead of registering
 * or removing twice.
 */
package com.jetbrains.php.composer

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import java.util.concurrent.atomic.AtomicBoolean

internal class ComposerFileListenerRegistration(
  private val parentDisposable: Disposable,
  private val registrationName: String,
  private val asyncFileListener: AsyncFileListener,
  private val syncFileListenerFallback: VirtualFileListener? = null,
) : Disposable {
  private val started = AtomicBoolean(false)
  private var fileListenerRegistration: Disposable? = null
  private val useAsyncFileListener = syncFileListenerFallback == null || ComposerUtils.isAsyncComposerFileListenerEnabled()

  val isStarted: Boolean
    get() = started.get()

  @Synchronized
  fun start(): Boolean {
    if (!started.compareAndSet(false, true)) return false

    val registration = Disposer.newDisposable(registrationName)
    // Registration fails if the parent is already disposed, and the flag is reset so a later start
    // can retry.
    if (!Disposer.tryRegister(parentDisposable, registration)) {
      started.set(false)
      return false
    }

    fileListenerRegistration?.let { Disposer.dispose(it) }
    fileListenerRegistration = registration

    if (useAsyncFileListener) {
      startAsyncFileListener(registration)
    }
    else {
      val localFileSystem = LocalFileSystem.getInstance()
      localFileSystem.addVirtualFileListener(getSyncFileListener())
    }
    return true
  }

  @Synchronized
  fun stop(): Boolean {
    if (!started.compareAndSet(true, false)) return false
    // The synchronous listener was added without a disposable, so it must be removed explicitly,
    // while the async one goes away when the registration is disposed.
    if (!useAsyncFileListener) {
      LocalFileSystem.getInstance().removeVirtualFileListener(getSyncFileListener())
    }
    fileListenerRegistration?.let { Disposer.dispose(it) }
    fileListenerRegistration = null
    return true
  }

  private fun startAsyncFileListener(registration: Disposable) {
    VirtualFileManager.getInstance().addAsyncFileListenerBackgroundable(asyncFileListener, registration)
  }

  private fun getSyncFileListener(): VirtualFileListener {
    return syncFileListenerFallback ?: error("Synchronous file listener fallback is not configured")
  }

  /**
   * Disposing an instance that is not started does nothing, since stop returns false early.
   */
  override fun dispose() {
    stop()
  }
}
