/*
 * Holds at most one suspendable action, or null when none is pending.
 */
package com.intellij.kubernetes.view.ui.actions.contexts

internal class PendingActionHolder {
  var action: (suspend () -> Unit)? = null
}
