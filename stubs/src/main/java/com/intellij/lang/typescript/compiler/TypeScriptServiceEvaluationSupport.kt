// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.typescript.compiler

import com.intellij.openapi.vfs.VirtualFile

/** Type evaluation done by a TypeScript service. */
interface TypeScriptServiceEvaluationSupport {
  /** Forgets the types the service gave so far. */
  fun dropCaches() {}

  /** The file a type request is about and the config file of its project. */
  class UpdateContextInfo(val file: VirtualFile, val projectFile: VirtualFile?)
}
