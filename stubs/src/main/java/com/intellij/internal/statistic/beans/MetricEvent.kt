// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.events.EventPair

/** One state value a project collector reports. */
class MetricEvent(val eventId: String, val data: List<EventPair<*>>)
