// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.application

/** Runs the action later on the UI thread. */
fun invokeLater(action: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(Runnable { action() })
}
