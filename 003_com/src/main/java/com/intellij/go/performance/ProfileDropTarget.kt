/*
 * Lets files be dragged onto a component and opened as Go profiler dumps. While a drag passes
 * over, the drop is accepted only if it carries a file list, and then the component is outlined
 * with a rectangle. On drop, each listed file is opened in turn through GoProfilerDumpManager and
 * tagged as a drag-and-drop source.
 */
package com.intellij.go.performance

import com.intellij.go.performance.profiler.GoProfilerSnapshotSource
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.dnd.FileCopyPasteUtil
import com.intellij.openapi.project.Project
import javax.swing.JComponent

internal class ProfileDropTarget(private val project: Project, private val component: JComponent) : DnDNativeTarget {
  override fun update(event: DnDEvent): Boolean {
    val dropPossible = FileCopyPasteUtil.isFileListFlavorAvailable(event)
    event.isDropPossible = dropPossible
    if (dropPossible) {
      event.setHighlighting(component, DnDEvent.DropTargetHighlightingType.RECTANGLE)
    }
    return false
  }

  override fun drop(event: DnDEvent) {
    // Each dropped file is opened by its own call, so several files give several openDump
    // requests.
    for (file in FileCopyPasteUtil.getFileListFromAttachedObject(event.attachedObject)) {
      GoProfilerDumpManager.openDump(project, file.toPath(), false, source = GoProfilerSnapshotSource.DRAG_AND_DROP)
    }
  }
}
