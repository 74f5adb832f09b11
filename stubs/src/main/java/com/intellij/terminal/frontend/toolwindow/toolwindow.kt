// Stand-in for the host IDE terminal plug-in: only the members this project calls.
package com.intellij.terminal.frontend.toolwindow

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.terminal.frontend.view.TerminalView
import com.intellij.ui.content.Content
import com.intellij.util.messages.Topic
import java.util.concurrent.CopyOnWriteArrayList

/** A tab of the Terminal tool window. */
class TerminalToolWindowTab(val view: TerminalView, val content: Content)

interface TerminalTabsManagerListener {
  fun tabAdded(tab: TerminalToolWindowTab) {}

  companion object {
    @JvmField
    @Topic.ProjectLevel
    val TOPIC: Topic<TerminalTabsManagerListener> = Topic("terminal tabs", TerminalTabsManagerListener::class.java)
  }
}

/** The tabs of a project's Terminal tool window. */
@Service(Service.Level.PROJECT)
class TerminalToolWindowTabsManager(private val project: Project) {
  private val tabList = CopyOnWriteArrayList<TerminalToolWindowTab>()

  val tabs: List<TerminalToolWindowTab> get() = tabList.toList()

  fun addTab(tab: TerminalToolWindowTab) {
    tabList.add(tab)
    project.messageBus.syncPublisher(TerminalTabsManagerListener.TOPIC).tabAdded(tab)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): TerminalToolWindowTabsManager = project.getService(TerminalToolWindowTabsManager::class.java)
  }
}
