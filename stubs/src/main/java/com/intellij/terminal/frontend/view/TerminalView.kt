// Stand-in for the host IDE terminal plug-in: only the members this project calls.
package com.intellij.terminal.frontend.view

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import org.jetbrains.plugins.terminal.view.shellIntegration.TerminalShellIntegration

/** One terminal session; its shell integration is known once the shell has started. */
class TerminalView(val coroutineScope: CoroutineScope) {
  private val shellIntegration = CompletableDeferred<TerminalShellIntegration>()

  val shellIntegrationDeferred: Deferred<TerminalShellIntegration> get() = shellIntegration

  fun shellStarted(integration: TerminalShellIntegration) {
    shellIntegration.complete(integration)
  }
}
