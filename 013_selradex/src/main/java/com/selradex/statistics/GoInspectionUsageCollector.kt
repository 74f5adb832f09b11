/*
 * Defines the usage-statistics events for Go inspection popups: one event when a popup opens and
 * one when it closes, both tagged with the inspection's id.
 */
package com.selradex.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/** How Go inspection popups are used: which inspection's popup was shown, and how long it stayed open. */
object GoInspectionUsageCollector : CounterUsagesCollector() {
  /**
   * The group id and its version 1 are what recorded events are filed under.
   */
  private val GROUP = EventLogGroup("go.inspections", 1)
  private val INSPECTION_ID = EventFields.String("inspection_id")

  @JvmField
  val INSPECTION_SHOWN: EventId1<String?> = GROUP.registerEvent("inspection.popup.shown", INSPECTION_ID)

  @JvmField
  val INSPECTION_CLOSED: EventId2<String?, Long> = GROUP.registerEvent("inspection.popup.closed", INSPECTION_ID, EventFields.Long("duration_ms"))

  override fun getGroup(): EventLogGroup = GROUP
}
