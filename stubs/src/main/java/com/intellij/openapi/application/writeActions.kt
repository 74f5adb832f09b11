// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("WriteActionsKt")

package com.intellij.openapi.application


/** Runs [action] under write access. */
fun <T> runWriteAction(action: () -> T): T {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction(Runnable { result = runCatching(action) })
  return result!!.getOrThrow()
}
