// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
@file:JvmName("JSLanguageServiceKt")

package com.intellij.lang.javascript.service

import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.vfs.VirtualFile

/** The path a language service knows [file] by: system-independent, or null for a file not on disk. */
fun normalizedNameAndPath(file: VirtualFile): String? =
  if (file.isInLocalFileSystem) file.path.replace('\\', '/') else null

/** Runs [action] as one step of the service's work; the stand-in records no traces. */
inline fun <T> TypeScriptServerServiceImpl.withServiceTraceSpan(name: String, action: () -> T): T = action()
