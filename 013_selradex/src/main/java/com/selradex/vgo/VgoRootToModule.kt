package com.selradex.vgo

import com.selradex.vgo.project.VgoModule
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile

/** A module root and the module found there; a null module means no module information for that root. */
class VgoRootToModule(root: VirtualFile, module: VgoModule?) : Pair<VirtualFile, VgoModule?>(root, module) {
  val root: VirtualFile get() = first
  val module: VgoModule? get() = second

  override fun toString(): String = "${root.path} -> $module"
}
