/*
 * Shows a one-time "Got it" tooltip when a terminal command runs a go build whose -gcflags value
 * contains -m. The tooltip points at the Go Optimization button on the left tool window strip.
 * When the terminal window is first shown, setupForProject subscribes to new tabs and walks the
 * existing ones. Each tab waits for shell integration and then registers a command listener. That
 * listener filters commands through shouldShowPromotion and hands matches to showNotification on
 * the EDT. The synchronized initialized flag is the only shared state.
 */
package com.selradex.terminal

import com.selradex.i18n.GoBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.terminal.frontend.toolwindow.TerminalTabsManagerListener
import com.intellij.terminal.frontend.toolwindow.TerminalToolWindowTab
import com.intellij.terminal.frontend.toolwindow.TerminalToolWindowTabsManager
import com.intellij.toolWindow.ToolWindowToolbar
import com.intellij.ui.ComponentUtil
import com.intellij.ui.GotItTooltip
import com.intellij.ui.components.JBList
import com.intellij.util.asDisposable
import kotlinx.coroutines.launch
import org.jetbrains.plugins.terminal.view.shellIntegration.TerminalCommandExecutionListener
import org.jetbrains.plugins.terminal.view.shellIntegration.TerminalCommandFinishedEvent
import java.awt.Point
import java.util.regex.Pattern
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JRootPane

private const val TOOLTIP_ID = "go.escape.analysis.terminal.promotion"
private const val PERFORMANCE_OPTIMISATION_TOOL_WINDOW_ID = "Go Optimization"

// Matches a -gcflags value that contains the -m flag
private val ESCAPE_FLAG_PATTERN = Pattern.compile("-gcflags[=\\s]+[\"']?[^\"']*-m")

class GoEscapeAnalysisTerminalListener : ToolWindowManagerListener {

  // Once set, later shows of the terminal window add no duplicate subscriptions; nothing in this
  // class resets it.
  private var initialized = false

  override fun toolWindowShown(toolWindow: ToolWindow) {
    // Only the tool window with id "Terminal" triggers setup.
    if (toolWindow.id != "Terminal") return

    val project = toolWindow.project
    setupForProject(project, toolWindow)
  }

  @Synchronized
  private fun setupForProject(project: Project, toolWindow: ToolWindow) {
    if (initialized) return

    val tabsManager = TerminalToolWindowTabsManager.getInstance(project)
    // The connection lives as long as the terminal window's disposable, so the tab subscription
    // ends with that window.
    project.messageBus
      .connect(toolWindow.disposable)
      .subscribe(TerminalTabsManagerListener.TOPIC, object : TerminalTabsManagerListener {
        override fun tabAdded(tab: TerminalToolWindowTab) {
          setupCommandListenerForTab(project, tab)
        }
      })
    // Tabs that already exist are picked up later on the EDT; tabs created afterwards arrive
    // through tabAdded.
    ApplicationManager.getApplication().invokeLater {
      // Set up the listeners on tabs that already exist
      tabsManager.tabs.forEach { setupCommandListenerForTab(project, it) }
    }
    initialized = true
  }

  private fun setupCommandListenerForTab(project: Project, tab: TerminalToolWindowTab) {
    val view = tab.view
    val viewScope = view.coroutineScope
    // Awaiting shell integration inside the view's scope does not block, and the listener is
    // removed when that scope ends.
    viewScope.launch {
      val shellIntegration = view.shellIntegrationDeferred.await()
      shellIntegration.addCommandExecutionListener(viewScope.asDisposable(), object : TerminalCommandExecutionListener {
        override fun commandFinished(event: TerminalCommandFinishedEvent) {
          // The command check runs where the event is delivered, and only the UI work is posted to
          // the EDT.
          if (!shouldShowPromotion(event.commandBlock.executedCommand)) return
          ApplicationManager.getApplication().invokeLater {
            if (project.isDisposed) return@invokeLater
            showNotification(project, tab)
          }
        }
      })
    }
  }

  // "go build -gcflags=-m ./..." gives true. "go build -gcflags='-N -l'" gives false, because no
  // -m follows within the quoted value. Null gives false.
  internal fun shouldShowPromotion(command: String?): Boolean {
    if (command == null) return false
    return command.contains("go build") &&
           command.contains("-gcflags") &&
           ESCAPE_FLAG_PATTERN.matcher(command).find()
  }

  fun showNotification(project: Project, tab: TerminalToolWindowTab) {
    // Without the anchor button, no tooltip is created.
    val button = findPerformanceOptimisationButton(project) ?: return
    val tooltip = GotItTooltip(TOOLTIP_ID, GoBundle.message("go.escape.analysis.terminal.promotion.text"), tab.content).run {
      // When canShow() is false, the freshly built tooltip is disposed so it does not leak, and
      // nothing is shown.
      if (canShow()) this
      else {
        Disposer.dispose(this)
        return
      }
    }
    // Calling gotIt() on disposal marks the tooltip acknowledged however it closes, including via
    // the skip button.
    Disposer.register(tooltip, Disposable { tooltip.gotIt() })

    tooltip
      .withHeader(GoBundle.message("go.escape.analysis.terminal.promotion.header"))
      .withButtonLabel(GoBundle.message("go.escape.analysis.terminal.promotion.open"))
      .withSecondaryButton(GoBundle.message("go.escape.analysis.terminal.promotion.skip"))
      .withGotItButtonAction {
        // If no Go Optimization tool window is registered, the button does nothing.
        val tw = ToolWindowManager.getInstance(project)
                   .getToolWindow(PERFORMANCE_OPTIMISATION_TOOL_WINDOW_ID)
                 ?: return@withGotItButtonAction
        tw.show()
        tw.selectEscapeAnalysisTool()
      }
      .withPosition(Balloon.Position.atRight)
      .show(button) { component, _ ->
        Point(component.width, component.height / 2)
      }
  }

  private fun ToolWindow.selectEscapeAnalysisTool() {
    val content = contentManager.contents.firstOrNull() ?: return

    val list = ComponentUtil.findComponentsOfType(content.component, JBList::class.java).firstOrNull() ?: return
    // Selects the second entry of the first JBList in the first content, but only when at least
    // two entries exist.
    if (list.model.size > 1) {
      list.selectedIndex = 1
    }
  }

  private fun findPerformanceOptimisationButton(project: Project): JComponent? {
    val frame: JFrame = WindowManager.getInstance().getFrame(project) ?: return null
    val rootPane: JRootPane = frame.rootPane ?: return null

    for (toolbar in ComponentUtil.findComponentsOfType(rootPane, ToolWindowToolbar::class.java)) {
      // Only left-anchored strips are searched, and a button is matched by its accessible name.
      if (toolbar.getAnchor() != ToolWindowAnchor.LEFT) continue

      for (button in ComponentUtil.findComponentsOfType(toolbar, ActionButton::class.java)) {
        if (button.accessibleContext.accessibleName == "Go Optimization") {
          return button
        }
      }
    }
    // Reached when no left strip holds a button with that name; a missing frame or root pane
    // returns null earlier.
    return null
  }
}
