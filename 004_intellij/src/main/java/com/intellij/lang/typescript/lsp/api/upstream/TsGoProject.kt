package com.intellij.lang.typescript.lsp.api.upstream

import com.intellij.lang.typescript.lsp.TypeScriptGoRemoteSourceFile

/**
 * sourceFiles is declared outside the constructor, so equals, hashCode and copy ignore it, and a
 * copy starts empty.
 */
internal data class TsGoProject(
  val id: String,
  val configFileName: String
) {
  val sourceFiles: MutableMap<String, TypeScriptGoRemoteSourceFile> = HashMap()
}
