// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.project.Project

/** A named field of an event. */
abstract class EventField<T>(val name: String) {
  infix fun with(data: T): EventPair<T> = EventPair(this, data)
}

class EventPair<T>(val field: EventField<T>, val data: T)

class BooleanEventField(name: String) : EventField<Boolean>(name)
class LongEventField(name: String) : EventField<Long>(name)
class IntEventField(name: String) : EventField<Int>(name)
/**
 * The allowed-values, inline-regexp and custom-rule variants in EventFields all build this plain
 * field, so any string is logged unchecked; the real fields reject values that fail the list,
 * regexp or rule.
 */
class StringEventField(name: String) : EventField<String?>(name)
/**
 * EventFields.StringList drops its allowed values when building this field, so every string
 * passes; the real field accepts only the listed values.
 */
class StringListEventField(name: String) : EventField<List<String>>(name)
/**
 * The transform is stored but never applied here, so the debug log shows the enum's own text; the
 * real field records the transform's result.
 */
class EnumEventField<T : Enum<*>>(name: String, val enumClass: Class<T>, val transform: (T) -> String) : EventField<T>(name)
class EnumListEventField<T : Enum<*>>(name: String, val enumClass: Class<T>, val transform: (T) -> String) : EventField<List<T>>(name)

object EventFields {
  @JvmStatic fun Boolean(name: String): BooleanEventField = BooleanEventField(name)
  @JvmStatic fun Int(name: String): IntEventField = IntEventField(name)
  @JvmStatic fun Long(name: String): LongEventField = LongEventField(name)
  @JvmStatic fun String(name: String): StringEventField = StringEventField(name)

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, transform: (T) -> String = { it.name }): EnumEventField<T> =
    EnumEventField(name, enumClass, transform)

  inline fun <reified T : Enum<*>> Enum(name: String, noinline transform: (T) -> String = { it.name }): EnumEventField<T> =
    EnumEventField(name, T::class.java, transform)

  inline fun <reified T : Enum<*>> EnumList(name: String, noinline transform: (T) -> String = { it.name }): EnumListEventField<T> =
    EnumListEventField(name, T::class.java, transform)

  @JvmField val DurationMs: LongEventField = LongEventField("duration_ms")

  /** A version text, e.g. "1.31". */
  @JvmField val Version: StringEventField = StringEventField("version")

  /** A count, rounded to a power of two when reported. */
  @JvmStatic fun RoundedInt(name: String): IntEventField = IntEventField(name)

  /** A list of strings among [allowedValues]. */
  @JvmStatic fun StringList(name: String, allowedValues: List<String>): StringListEventField = StringListEventField(name)

  @JvmStatic fun StringValidatedByInlineRegexp(name: String, regexp: String): StringEventField = StringEventField(name)

  @JvmStatic fun StringValidatedByInlineRegexp(name: String, regexp: String, description: String): StringEventField = StringEventField(name)

  /** A string that [validator] accepts. */
  @JvmStatic
  fun StringValidatedByCustomRule(
    name: String,
    validator: Class<out com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule>,
  ): StringEventField = StringEventField(name)

  /** A string among [allowedValues]. */
  @JvmStatic fun String(name: String, allowedValues: List<String>): StringEventField = StringEventField(name)

  /** A version, reported as major.minor. */
  @JvmField val VersionByObject: EventField<com.intellij.openapi.util.Version?> = object : EventField<com.intellij.openapi.util.Version?>("version") {}

  /** A string checked against the named regexp of the statistics metadata. */
  @JvmStatic fun StringValidatedByRegexpReference(name: String, regexpRef: String, description: String): StringEventField = StringEventField(name)

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>, description: String): EnumEventField<T> = EnumEventField(name, enumClass) { it.name }
}

class EventId(private val group: EventLogGroup, val eventId: String) {
  fun log(project: Project?) = group.log(project, eventId, emptyList())
  fun log() = log(null)
}

class EventId1<T>(private val group: EventLogGroup, val eventId: String, private val field1: EventField<T>) {
  fun log(project: Project?, value1: T) = group.log(project, eventId, listOf(field1.with(value1)))
  fun log(value1: T) = log(null, value1)
  fun metric(value1: T): MetricEvent = MetricEvent(eventId, listOf(field1.with(value1)))
}

class EventId2<T1, T2>(
  private val group: EventLogGroup, val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
) {
  fun log(project: Project?, value1: T1, value2: T2) =
    group.log(project, eventId, listOf(field1.with(value1), field2.with(value2)))
  fun log(value1: T1, value2: T2) = log(null, value1, value2)
  fun metric(value1: T1, value2: T2): MetricEvent = MetricEvent(eventId, listOf(field1.with(value1), field2.with(value2)))
}

class EventId3<T1, T2, T3>(
  private val group: EventLogGroup, val eventId: String,
  private val field1: EventField<T1>, private val field2: EventField<T2>, private val field3: EventField<T3>,
) {
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) =
    group.log(project, eventId, listOf(field1.with(value1), field2.with(value2), field3.with(value3)))
  fun log(value1: T1, value2: T2, value3: T3) = log(null, value1, value2, value3)
}

class VarargEventId(private val group: EventLogGroup, val eventId: String, private val fields: List<EventField<*>>) {
  fun log(project: Project?, vararg pairs: EventPair<*>) = log(project, pairs.toList())

  fun log(project: Project?, pairs: List<EventPair<*>>) {
    pairs.forEach { require(it.field in fields) { "field ${it.field.name} is not declared on $eventId" } }
    group.log(project, eventId, pairs)
  }
}

