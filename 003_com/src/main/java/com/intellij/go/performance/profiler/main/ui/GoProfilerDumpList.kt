/*
 * Builds the interactive list of profile dumps, with mouse handling and a context menu. The
 * selection is driven by the pointer: hovering selects the row, and pressing outside the rows or
 * leaving the list clears it. A context menu that opens selects the row under the pointer. The
 * context actions read that selection, so the hover and popup listeners must keep it current.
 * Clicking a row or choosing Open passes the entry's path, origin flag, anchor time and profile
 * kind to GoProfilerDumpManager.openDump.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.go.performance.GoPerformanceBundle
import com.intellij.go.performance.profiler.GoProfilerProfileKind
import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.main.GoProfilerService
import com.intellij.go.performance.profiler.profiles.GoProfileHistory
import com.intellij.go.performance.profiler.profiles.GoProfileHistoryEntry
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.icons.AllIcons
import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.CollectionListModel
import com.intellij.ui.PopupHandler
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.nio.file.Files
import javax.swing.ListSelectionModel
import javax.swing.MenuSelectionManager
import javax.swing.SwingUtilities
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

object GoProfilerDumpList {
  /**
   * Wires the renderer, single selection, three mouse listeners and the context menu onto a new
   * DumpList over the caller's model, and returns it.
   */
  fun create(
    project: Project,
    model: CollectionListModel<GoProfileHistoryEntry>,
    snapshotSource: GoProfilerSnapshotSource,
  ): JBList<GoProfileHistoryEntry> {
    val list = DumpList(model)
    list.cellRenderer = DumpCellRenderer()
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    list.border = JBUI.Borders.empty()

    // A press outside of any cell drops the selection
    list.addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) {
        if (list.indexAt(e.point) == null) list.clearSelection()
      }
    })
    // A left click on an entry opens its dump
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(e)) return
        val index = list.indexAt(e.point) ?: return
        // The click listener keeps reading the caller's model, so later changes to it, such as
        // hidden entries, show up without rebuilding the list.
        val entry = model.getElementAt(index)
        GoProfilerDumpManager.openDump(
          project,
          entry.path,
          entry.isOurs,
          entry.buildAnchorMillis,
          snapshotSource,
          GoProfilerProfileKind.fromNameOrNull(entry.profileType),
        )
      }
    })
    // The selection follows the mouse pointer
    val hoverListener = object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        val index = list.indexAt(e.point)
        if (index != null) list.selectedIndex = index else list.clearSelection()
      }

      override fun mouseExited(e: MouseEvent) {
        // An open context menu covers the list and still needs the row it was opened on.
        if (MenuSelectionManager.defaultManager().selectedPath.isEmpty()) list.clearSelection()
      }
    }
    list.addMouseListener(hoverListener)
    list.addMouseMotionListener(hoverListener)

    installContextMenu(project, model, list, snapshotSource)

    return list
  }

  /**
   * locationToIndex returns the nearest row even when the point is below the last one. With three
   * rows, a click in the blank area underneath gives 2, and the bounds check turns that into null.
   * An empty list gives -1, which also becomes null.
   */
  private fun JBList<GoProfileHistoryEntry>.indexAt(point: Point): Int? {
    val index = locationToIndex(point)
    if (index < 0) return null
    val bounds = getCellBounds(index, index) ?: return null
    return if (bounds.contains(point)) index else null
  }

  /**
   * Base for the context actions: they act on list.selectedValue, which the hover and popup
   * listeners set before the menu items are used.
   */
  private abstract class DumpListAction(
    protected val model: CollectionListModel<GoProfileHistoryEntry>,
    private val list: JBList<GoProfileHistoryEntry>,
  ) : DumbAwareAction() {

    protected fun getSelectedEntry(): GoProfileHistoryEntry? = list.selectedValue

    /**
     * Updates run on the EDT because they read Swing selection state.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.EDT
  }

  private class OpenDumpAction(
    private val project: Project,
    model: CollectionListModel<GoProfileHistoryEntry>,
    list: JBList<GoProfileHistoryEntry>,
    private val snapshotSource: GoProfilerSnapshotSource,
  ) : DumpListAction(model, list) {
    init {
      templatePresentation.text = GoPerformanceBundle.message("go.profiler.tool.window.menu.open")
      templatePresentation.icon = AllIcons.Actions.MenuOpen
    }

    override fun actionPerformed(e: AnActionEvent) {
      val entry = getSelectedEntry()
      if (entry != null) {
        GoProfilerDumpManager.openDump(
          project,
          entry.path,
          entry.isOurs,
          entry.buildAnchorMillis,
          snapshotSource,
          GoProfilerProfileKind.fromNameOrNull(entry.profileType),
        )
      }
    }

    override fun update(e: AnActionEvent) {
      // Enabled only when an entry is selected and its file still exists; with no selection the
      // chain gives null, and null == true is false.
      e.presentation.isEnabled = getSelectedEntry()?.let { Files.exists(it.path) } == true
    }
  }

  private class RevealDumpAction(
    model: CollectionListModel<GoProfileHistoryEntry>,
    list: JBList<GoProfileHistoryEntry>,
  ) : DumpListAction(model, list) {
    init {
      templatePresentation.text = GoPerformanceBundle.message("go.profiler.tool.window.menu.reveal", RevealFileAction.getFileManagerName())
      templatePresentation.icon = AllIcons.Actions.ChangeView
    }

    override fun actionPerformed(e: AnActionEvent) {
      val entry = getSelectedEntry()
      if (entry != null) {
        RevealFileAction.openFile(entry.path)
      }
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled = getSelectedEntry()?.let { Files.exists(it.path) } == true
    }
  }

  private class HideFromRecentAction(
    private val project: Project,
    model: CollectionListModel<GoProfileHistoryEntry>,
    list: JBList<GoProfileHistoryEntry>,
  ) : DumpListAction(model, list) {

    init {
      templatePresentation.text = GoPerformanceBundle.message("go.profiler.tool.window.menu.hide")
      templatePresentation.icon = AllIcons.Actions.Unshare
    }

    /**
     * Removes the entry by path from the stored history first, then from the visible model, then
     * notifies the service. A stale entry with a missing file can still be hidden.
     */
    override fun actionPerformed(e: AnActionEvent) {
      getSelectedEntry()?.let {
        GoProfileHistory.getInstance(project).remove(it.path)
        model.remove(it)
        GoProfilerService.getInstance(project).notifySnapshotHidden()
      }
    }

    override fun update(e: AnActionEvent) {
      // Needs only a selection, not an existing file, so entries for deleted dumps can still be
      // removed.
      e.presentation.isEnabled = getSelectedEntry() != null
    }
  }

  private fun installContextMenu(
    project: Project,
    model: CollectionListModel<GoProfileHistoryEntry>,
    list: JBList<GoProfileHistoryEntry>,
    snapshotSource: GoProfilerSnapshotSource,
  ) {
    // Open and Reveal come first, then a separator, then Hide.
    val contextActions = DefaultActionGroup().apply {
      add(OpenDumpAction(project, model, list, snapshotSource))
      add(RevealDumpAction(model, list))
      addSeparator()
      add(HideFromRecentAction(project, model, list))
    }
    // The menu acts on the entry under the pointer when it opens
    val popupListener = object : PopupMenuListener {
      // Selects the row under the pointer as the menu appears, so the actions target that row. If
      // the pointer is outside the list, mousePosition is null and the current selection stays. A
      // point below the rows leaves the selection unchanged as well.
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
        val point = list.mousePosition ?: return
        list.indexAt(point)?.let { list.selectedIndex = it }
      }

      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {}

      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    }
    // The string is the action place name reported with the popup's actions.
    PopupHandler.installPopupMenu(list, contextActions, "GoProfilerDumpListPopup", popupListener)
  }
}
