/*
 * Tests the terminal listener that promotes Go escape analysis, first as a plain check on command
 * text and then as a listener attached to a project's Terminal tool window. The first test sets
 * out which build commands qualify: only those whose gcflags contain -m, alone or with a level.
 * The second test shows the tool window and drains the Swing queue. It then adds a tab and counts
 * the child jobs in that tab's view scope, which shows the listener started watching the new tab.
 */
package com.intellij.go.performance.escapeAnalysis

import com.intellij.ide.host.HostProject
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.terminal.frontend.toolwindow.TerminalToolWindowTab
import com.intellij.terminal.frontend.toolwindow.TerminalToolWindowTabsManager
import com.intellij.terminal.frontend.view.TerminalView
import com.intellij.ui.content.ContentFactory
import com.selradex.terminal.GoEscapeAnalysisTerminalListener
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EscapeAnalysisTerminalPromotionTest {
  @Test
  fun `a go build with -m in its gcflags is promoted and a plain build is not`() {
    val listener = GoEscapeAnalysisTerminalListener()
    assertTrue(listener.shouldShowPromotion("go build -gcflags=-m ./..."))
    // The flags may be quoted and combined, so -m=2 after -l still counts as asking for escape
    // analysis.
    assertTrue(listener.shouldShowPromotion("go build -gcflags '-l -m=2' ."))
    assertFalse(listener.shouldShowPromotion("go build ./..."))
    // Having -gcflags is not enough: a value without -m, such as -N, is not promoted.
    assertFalse(listener.shouldShowPromotion("go build -gcflags=-N ./..."))
  }

  @Test
  fun `once the Terminal tool window is shown the registered listener follows the commands of its new tabs`(@TempDir dir: Path) {
    val project = HostProject(dir)
    // The window is shown before any tab is added because the listener is expected to attach to
    // tabs only after this.
    ToolWindowManager.getInstance(project).getToolWindow("Terminal")!!.show()
    SwingUtilities.invokeAndWait {} // the listener's look at the tabs already there has run
    // A fresh Job starts with no children, so any child counted below can only come from the
    // listener.
    val view = TerminalView(CoroutineScope(Job()))
    // The tab wraps a bare JPanel; only the view's coroutine scope matters to the assertion.
    TerminalToolWindowTabsManager.getInstance(project)
      .addTab(TerminalToolWindowTab(view, ContentFactory.getInstance().createContent(JPanel(), "Local", false)))
    // the listener waits in the tab's scope for the shell to start, to listen to its commands
    assertEquals(1, view.coroutineScope.coroutineContext.job.children.count())
  }
}
