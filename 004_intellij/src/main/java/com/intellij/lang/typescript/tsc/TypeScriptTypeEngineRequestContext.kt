package com.intellij.lang.typescript.tsc

import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.openapi.vfs.VirtualFile

/** Where a type request goes: the [service], the file it is about and the tsconfig.json of its project. */
data class TypeScriptTypeEngineRequestContext(
  val service: TypeScriptService,
  val virtualFile: VirtualFile,
  val projectFile: VirtualFile?,
)
