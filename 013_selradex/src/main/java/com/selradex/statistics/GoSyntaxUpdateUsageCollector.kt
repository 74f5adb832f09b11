/*
 * Declares a counter statistics group for Go syntax-update features and gives one log function per
 * event, each passing its arguments straight to the matching registered event. The events are
 * registered on GROUP when the object is initialized, and getGroup hands that same group to the
 * statistics framework so it knows every event the collector can log.
 */
package com.selradex.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

object GoSyntaxUpdateUsageCollector : CounterUsagesCollector() {
  /**
   * GROUP must stay declared before the events, because object properties initialize in order and
   * each registration uses it; the second argument is the group version.
   */
  private val GROUP = EventLogGroup("go.syntax.update", 1)

  /**
   * Only the two Location constants can be recorded for code.vision.shown.
   */
  private val LOCATION_FIELD: EnumEventField<Location> = EventFields.Enum<Location>("location")

  private val WHATS_NEW_CODE_VISION_SHOWN: EventId = GROUP.registerEvent("whats.new.code.vision.shown")

  private val WHATS_NEW_CODE_VISION_CLICKED: EventId = GROUP.registerEvent("whats.new.code.vision.clicked")

  private val CODE_VISION_SHOWN: EventId1<Location> = GROUP.registerEvent("code.vision.shown", LOCATION_FIELD)

  private val TOOLWINDOW_SHOWN: EventId = GROUP.registerEvent("toolwindow.shown")

  /**
   * Records whether the fix ran as a batch and how many descriptors it covered, in that order.
   */
  private val QUICKFIX_APPLIED: EventId2<Boolean, Int> = GROUP.registerEvent("quickfix.applied",
                                                                             EventFields.Boolean("is_batch"),
                                                                             EventFields.Int("descriptor_count"))

  private val EXCLUDE_CLICKED: EventId = GROUP.registerEvent("exclude.clicked")

  private val INCLUDE_CLICKED: EventId = GROUP.registerEvent("include.clicked")

  enum class Location {
    GO_FILE, GO_MOD_FILE
  }

  fun logWhatsNewCodeVisionShown() {
    WHATS_NEW_CODE_VISION_SHOWN.log()
  }

  fun logWhatsNewCodeVisionClicked() {
    WHATS_NEW_CODE_VISION_CLICKED.log()
  }

  fun logCodeVisionShown(location: Location) {
    CODE_VISION_SHOWN.log(location)
  }

  fun logToolwindowShown() {
    TOOLWINDOW_SHOWN.log()
  }

  fun logQuickfixApplied(isBatch: Boolean, descriptorCount: Int) {
    QUICKFIX_APPLIED.log(isBatch, descriptorCount)
  }

  fun logExcludeClicked() {
    EXCLUDE_CLICKED.log()
  }

  fun logIncludeClicked() {
    INCLUDE_CLICKED.log()
  }

  override fun getGroup(): EventLogGroup = GROUP
}
