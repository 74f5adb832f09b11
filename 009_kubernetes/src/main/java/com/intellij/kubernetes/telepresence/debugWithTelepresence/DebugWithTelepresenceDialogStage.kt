package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

internal val LOG: Logger = logger<DebugWithTelepresenceDialogModel>()

/**
 * The stages of the dialog that sets up a Telepresence interception for a run configuration, with
 * the name and parameters its usage activity logs for each.
 */
internal sealed class DebugWithTelepresenceDialogStage(val fusName: String, val fusParams: List<String> = emptyList()) {
  /** The configured contexts are being read. */
  data object PreparingContexts : DebugWithTelepresenceDialogStage("preparing-contexts")

  /** The user picks the context, namespace, service and ports; without contexts there is nothing to pick. */
  class SelectingInterception(hasContexts: Boolean) :
    DebugWithTelepresenceDialogStage("selecting-interception", listOf(if (hasContexts) CONTEXTS_FOUND else NO_CONTEXTS))

  /** The interception was added to the run configuration as a before-run task. */
  data object InterceptionAdded : DebugWithTelepresenceDialogStage("interception-added")

  /** The dialog was closed without adding an interception. */
  data object Cancelled : DebugWithTelepresenceDialogStage("cancelled")

  override fun toString(): String = (listOf(fusName) + fusParams).joinToString(" ")

  companion object {
    const val CONTEXTS_FOUND: String = "contexts-found"
    const val NO_CONTEXTS: String = "no-contexts"
  }
}
