// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/** A named, versioned group of usage events; logged events go to the debug log. */
class EventLogGroup(val id: String, val version: Int) {
  private val events = LinkedHashMap<String, Any>()

  fun registerEvent(eventId: String): EventId = register(eventId, EventId(this, eventId))

  fun <T1> registerEvent(eventId: String, field1: EventField<T1>): EventId1<T1> =
    register(eventId, EventId1(this, eventId, field1))

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>): EventId2<T1, T2> =
    register(eventId, EventId2(this, eventId, field1, field2))

  fun <T1, T2, T3> registerEvent(
    eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>,
  ): EventId3<T1, T2, T3> = register(eventId, EventId3(this, eventId, field1, field2, field3))

  fun registerVarargEvent(eventId: String, vararg fields: EventField<*>): VarargEventId =
    register(eventId, VarargEventId(this, eventId, fields.toList()))

  /** An activity of this group with its started, stage and finished events. */
  fun registerIdeActivity(activityName: String?): com.intellij.internal.statistic.IdeActivityDefinition =
    com.intellij.internal.statistic.IdeActivityDefinition(this, activityName)

  private fun <E : Any> register(eventId: String, event: E): E {
    check(events.putIfAbsent(eventId, event) == null) { "event $eventId registered twice in group $id" }
    return event
  }

  internal fun log(project: Project?, eventId: String, pairs: List<EventPair<*>>) {
    // Only the group id, event id, field pairs and project name reach the debug log, and the
    // group's version is never used here; the real group hands each event, tagged with its
    // version, to the usage statistics recorder, which validates it before sending.
    LOG.debug("$id.$eventId ${pairs.joinToString { "${it.field.name}=${it.data}" }} (${project?.name})")
  }

  private companion object {
    val LOG: Logger = Logger.getInstance(EventLogGroup::class.java)
  }
}
