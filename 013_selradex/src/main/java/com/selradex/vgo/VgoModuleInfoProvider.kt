package com.selradex.vgo

import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import org.jetbrains.concurrency.Promise

/** Finds the Go modules (and their build lists) of go.mod / go.work files. */
interface VgoModuleInfoProvider {
  /**
   * The modules of [goModuleSettingsFiles] of [module]: one entry per module root; a root with no module information
   * maps to null. Cancelling [progressIndicator] cancels the work.
   */
  fun getInfos(goModuleSettingsFiles: Collection<@JvmSuppressWildcards VirtualFile>, module: Module, progressIndicator: ProgressIndicatorEx?): Promise<Collection<VgoRootToModule>>

  companion object {
    @JvmStatic
    fun getInstance(): VgoModuleInfoProvider = service()
  }
}
