// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
@file:JvmName("JSLanguageServiceSupportKt")

package com.intellij.lang.javascript.service

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import io.opentelemetry.api.GlobalOpenTelemetry
import io.opentelemetry.api.trace.Span
import java.util.concurrent.ConcurrentHashMap

/** The innermost element at the start of this one, where an identifier would be. */
fun PsiElement.adjustIntoIdentifier(): PsiElement {
  var element = this
  while (element.children.isNotEmpty()) element = element.children[0]
  return element
}

/** A span covering a service's life, when tracing is on (the system property idea.trace.language.services). */
fun createServerLifecycleSpanIfNeeded(serviceClass: Class<*>, name: String): Span? =
  if (System.getProperty("idea.trace.language.services") == "true")
    GlobalOpenTelemetry.getTracer(serviceClass.name).spanBuilder(name).startSpan()
  else null

/** Runs [action] with read access; the stand-in host's read access does not block writers. */
suspend fun <T> readActionWithSuspend(action: suspend () -> T): T = action()

/** Counts which language services started. */
object JSLanguageServiceUsagesCollector {
  private val started = ConcurrentHashMap.newKeySet<Pair<Project, Class<*>>>()

  @JvmStatic
  fun triggerServiceFirstStart(project: Project, serviceClass: Class<*>) {
    if (started.add(project to serviceClass)) {
      Logger.getInstance(JSLanguageServiceUsagesCollector::class.java).info(serviceClass.simpleName + " started")
    }
  }
}

/** Notices when a service process ran out of memory, from what it wrote. */
class TypeScriptServiceOutOfMemoryDetector {
  @Volatile
  var isOutOfMemory: Boolean = false
    private set

  fun processOutput(line: String) {
    if ("heap out of memory" in line) isOutOfMemory = true
  }
}

/** The language service queue. */
class JSLanguageServiceQueue {
  object SharedGson {
    @JvmField
    val GSON: Gson = GsonBuilder().create()
  }
}
