// Stand-in for the host IDE platform's usage statistics: only the members this project calls.
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.openapi.project.Project

/** An activity of a usage group (a dialog's session, …) with its started, stage and finished events. */
class IdeActivityDefinition(private val group: EventLogGroup, activityName: String?) {
  private val name = activityName ?: "activity"
  internal val startedEvent: VarargEventId = group.registerVarargEvent("$name.started")
  internal val finishedEvent: VarargEventId = group.registerVarargEvent("$name.finished")

  /** A stage of the activity, logged with [fields]. */
  fun registerStage(stageName: String, fields: Array<EventField<*>> = emptyArray()): VarargEventId =
    group.registerVarargEvent("$name.$stageName", *fields)

  /** Logs the start of one run of the activity. */
  fun started(project: Project?): StructuredIdeActivity = StructuredIdeActivity(project, this).also { startedEvent.log(project) }
}

/** One run of an activity: each stage and the end are logged as the activity's events. */
class StructuredIdeActivity(private val project: Project?, private val definition: IdeActivityDefinition) {
  fun stageStarted(stage: VarargEventId, dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity {
    stage.log(project, dataSupplier?.invoke().orEmpty())
    return this
  }

  fun finished(dataSupplier: (() -> List<EventPair<*>>)? = null): StructuredIdeActivity {
    definition.finishedEvent.log(project, dataSupplier?.invoke().orEmpty())
    return this
  }
}
