package com.selradex.vgo

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The module info provider the IDE uses: `go list` runs as with [VgoModuleInfoProviderImpl], and coroutines suspend
 * until its result is there. Cancelling the waiting coroutine cancels [ProgressIndicatorEx] given to the run.
 */
class VgoOptimizedModuleInfoProviderImpl : VgoModuleInfoProviderImpl(), VgoModuleInfoProviderEx {
  override suspend fun getInfosAsync(goModuleSettingsFiles: Collection<VirtualFile>, module: Module,
                                     progressIndicator: ProgressIndicatorEx?): Collection<VgoRootToModule> =
    suspendCancellableCoroutine { continuation ->
      continuation.invokeOnCancellation { progressIndicator?.cancel() }
      getInfos(goModuleSettingsFiles, module, progressIndicator)
        .onSuccess { continuation.resume(it) }
        .onError { continuation.resumeWithException(it) }
    }

  companion object {
    /** Whether module infos may be loaded while other work goes on (registry key go.modules.parallel.execution). */
    @JvmStatic
    fun isExecuteInParallel(): Boolean = Registry.`is`("go.modules.parallel.execution", true)
  }
}
