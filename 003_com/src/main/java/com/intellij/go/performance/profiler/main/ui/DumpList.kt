/*
 * Replaces the list's empty text with a StatusText drawn at a small fixed inset from the top left
 * instead of the usual centered position. getEmptyText returns the replacement, and paintComponent
 * draws it after the normal list painting.
 */
package com.intellij.go.performance.profiler.main.ui

import com.intellij.go.performance.profiler.profiles.GoProfileHistoryEntry
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import java.awt.Graphics
import java.awt.Rectangle

/**
 * Profile dump list.
 *
 * Implements our extended version of [emptyText] that draws the text at the top left if the list is empty.
 */
internal class DumpList(model: CollectionListModel<GoProfileHistoryEntry>) : JBList<GoProfileHistoryEntry>(model) {
  private val topStatusText = object : StatusText(this) {
    // Shown only while the list has no entries.
    override fun isStatusVisible() = isEmpty

    override fun getTextComponentBound(): Rectangle {
      val size = preferredSize
      // Anchored at a scaled 6,6 offset with its preferred size rather than centered in the
      // viewport.
      return Rectangle(JBUI.scale(6), JBUI.scale(6), size.width, size.height)
    }
  }

  init {
    // Clears the inherited empty text so that it is not painted as well.
    super.getEmptyText().clear()
    putClientProperty(UIUtil.NOT_IN_HIERARCHY_COMPONENTS, topStatusText.wrappedFragmentsIterable)
  }

  override fun getEmptyText(): StatusText {
    return topStatusText
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    // Painted after the list contents, so it sits on top of the background.
    topStatusText.paint(this, g)
  }
}
