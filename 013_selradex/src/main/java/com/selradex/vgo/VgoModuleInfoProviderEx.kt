package com.selradex.vgo

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorEx

/** A [VgoModuleInfoProvider] that coroutines can wait for without blocking a thread. */
interface VgoModuleInfoProviderEx : VgoModuleInfoProvider {
  suspend fun getInfosAsync(goModuleSettingsFiles: Collection<VirtualFile>, module: Module, progressIndicator: ProgressIndicatorEx?): Collection<VgoRootToModule>
}
