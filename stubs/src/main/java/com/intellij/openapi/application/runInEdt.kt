// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("RunInEdtKt")

package com.intellij.openapi.application

/** Runs the action on the UI thread: at once when already there, else later. */
fun runInEdt(action: () -> Unit) {
  val application = ApplicationManager.getApplication()
  if (application.isDispatchThread) action() else application.invokeLater(Runnable { action() })
}
