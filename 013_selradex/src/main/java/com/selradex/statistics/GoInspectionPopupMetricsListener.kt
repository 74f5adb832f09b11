/*
 * Listens for editor hover popups and, when the popup's highlight carries an inspection or
 * external source id, logs a shown event and later a closed event with how long the popup stayed
 * open, in milliseconds.
 */
package com.selradex.statistics

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorMouseHoverPopupListener
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.ui.popup.AbstractPopup
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
@ApiStatus.Internal
class GoInspectionPopupMetricsListener : EditorMouseHoverPopupListener {
  override fun popupShown(editor: Editor, popup: AbstractPopup, info: HighlightInfo?) {
    // A null info or a highlight with no id returns here, so neither event is logged.
    val inspectionId = info?.let(GoInspectionPopupMetricsListener::getInspectionId) ?: return
    GoInspectionUsageCollector.INSPECTION_SHOWN.log(inspectionId)
    val startTime = System.currentTimeMillis()
    // The start time is held in this closure, so the duration spans from showing to disposal;
    // popupUpdated does nothing, so updates neither restart the timer nor log again.
    popup.whenDisposed {
      val duration = System.currentTimeMillis() - startTime
      GoInspectionUsageCollector.INSPECTION_CLOSED.log(inspectionId, duration)
    }
  }

  override fun popupUpdated(editor: Editor, popup: AbstractPopup, info: HighlightInfo?) {}

  private companion object {
    /**
     * Inspection highlights are keyed by tool id, and all others by external source id.
     */
    fun getInspectionId(info: HighlightInfo): String? =
      if (info.isFromInspection) info.toolId?.toString() else info.externalSourceId
  }
}
