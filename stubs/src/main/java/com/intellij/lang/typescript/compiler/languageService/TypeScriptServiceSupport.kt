// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the service's errors that belong to the file: those with a message on a line the file has. */
class TypeScriptAnnotationErrorFilter {
  fun accept(file: PsiFile, error: JSAnnotationError): Boolean {
    if (error.description.isNullOrBlank()) return false
    val lines = file.text.count { it == '\n' } + 1
    return error.line in 0 until lines
  }
}

/** Tells subscribers that a TypeScript service changed (restarted, reconfigured). */
class TypeScriptMessageBus private constructor() {
  private val listeners = CopyOnWriteArrayList<() -> Unit>()

  fun subscribe(listener: () -> Unit) {
    listeners += listener
  }

  fun changed() {
    listeners.forEach { it() }
  }

  companion object {
    private val buses = ConcurrentHashMap<Project, TypeScriptMessageBus>()

    @JvmStatic
    fun get(project: Project): TypeScriptMessageBus = buses.computeIfAbsent(project) { TypeScriptMessageBus() }
  }
}
