/*
 * Builds a list of profiler processes that repaints itself once a second while it is on screen.
 * Hovering selects the row under the pointer, and a left click on a row passes its process to the
 * caller's callback. The repaint timer is started and stopped as the list's showing state changes,
 * and it is stopped for good when the given Disposable is disposed.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.go.performance.profiler.main.GoLandProfilerProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import java.awt.Point
import java.awt.event.HierarchyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities
import javax.swing.Timer

object GoProfilerProcessList {
  fun create(
    model: CollectionListModel<GoLandProfilerProcess>,
    disposable: Disposable,
    onProcessClicked: (GoLandProfilerProcess) -> Unit,
  ): JBList<GoLandProfilerProcess> {
    val list = JBList(model)
    list.cellRenderer = ProcessCellRenderer()
    list.selectionMode = ListSelectionModel.SINGLE_SELECTION
    list.border = JBUI.Borders.empty()

    // The timer only calls repaint, so each second the renderer draws every row again from the
    // current process objects.
    val timer = Timer(1000) { list.repaint() }
    // Disposal stops the timer even if the list never receives a hidden event.
    Disposer.register(disposable, Disposable { timer.stop() })

    list.addHierarchyListener { e ->
      if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) {
        if (list.isShowing) {
          timer.start()
        } else {
          timer.stop()
        }
      }
    }

    // A left click on a process hands it to the callback
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (!SwingUtilities.isLeftMouseButton(e)) return
        val index = list.indexAt(e.point) ?: return
        onProcessClicked(model.getElementAt(index))
      }
    })
    // The selection follows the mouse pointer
    val hoverListener = object : MouseAdapter() {
      override fun mouseMoved(e: MouseEvent) {
        val index = list.indexAt(e.point)
        if (index != null) list.selectedIndex = index else list.clearSelection()
      }

      override fun mouseExited(e: MouseEvent) {
        // With no context menu on this list, leaving it always drops the hover selection.
        list.clearSelection()
      }
    }
    list.addMouseListener(hoverListener)
    list.addMouseMotionListener(hoverListener)

    return list
  }

  /**
   * Same rule as the dump list: a point below the last row, or any point in an empty list, maps to
   * null rather than the nearest row.
   */
  private fun JBList<GoLandProfilerProcess>.indexAt(point: Point): Int? {
    val index = locationToIndex(point)
    if (index < 0) return null
    val bounds = getCellBounds(index, index) ?: return null
    return if (bounds.contains(point)) index else null
  }
}
