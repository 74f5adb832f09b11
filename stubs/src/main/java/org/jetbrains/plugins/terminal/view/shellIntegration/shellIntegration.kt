// Stand-in for the host IDE terminal plug-in: only the members this project calls.
package org.jetbrains.plugins.terminal.view.shellIntegration

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

/** A command run in a terminal, as the shell reports it. */
class TerminalCommandBlock(val executedCommand: String?, val exitCode: Int?)

class TerminalCommandFinishedEvent(val commandBlock: TerminalCommandBlock)

interface TerminalCommandExecutionListener {
  fun commandFinished(event: TerminalCommandFinishedEvent) {}
}

/** What the shell of a terminal session reports about the commands run in it. */
class TerminalShellIntegration {
  private val listeners = CopyOnWriteArrayList<TerminalCommandExecutionListener>()

  fun addCommandExecutionListener(parentDisposable: Disposable, listener: TerminalCommandExecutionListener) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  /** Tells the listeners that [command] finished with [exitCode]. */
  fun commandFinished(command: String?, exitCode: Int?) {
    val event = TerminalCommandFinishedEvent(TerminalCommandBlock(command, exitCode))
    listeners.forEach { it.commandFinished(event) }
  }
}
