package com.intellij.kubernetes

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.eventLog.events.StringListEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/** Usage events of the Kubernetes plugin: actions run and completions used. */
internal object KubernetesUsageTriggerCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("kubernetes.usages", 1)

  /** An action, by its id ("find-usages", …). */
  val ACTION_TRIGGERED_EVENT: EventId1<String?> =
    GROUP.registerEvent("action.triggered", EventFields.StringValidatedByInlineRegexp("action_id", "[a-z0-9.-]+"))

  /** A key completed in the inline values of a helmfile release. */
  val HELMFILE_VALUES_COMPLETION_INLINE_FEATURE_ID: EventId = GROUP.registerEvent("helmfile.values.completion.inline")

  /** A logs action, by its id ("logs-log-tab-opened-action", …). */
  val LOGS_API_ACTION_TRIGGERED: EventId1<String?> =
    GROUP.registerEvent("logs.action.triggered", EventFields.StringValidatedByInlineRegexp("action_id", "[a-z0-9.-]+"))

  /** A step of the dialog shown when no cluster is configured ("no-cluster.show", …). */
  val NO_CLUSTER_FOUND_DIALOG_EVENT: EventId1<String?> =
    GROUP.registerEvent("no.cluster.found.dialog", EventFields.StringValidatedByInlineRegexp("step", "[a-z0-9.-]+"))

  /** The floating toolbar's visibility was changed: the new visibility and where ("via-settings-page", …). */
  val FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT: EventId2<String?, String?> =
    GROUP.registerEvent("floating.toolbar.change.visibility", EventFields.String("visibility", listOf("always", "on-mouse-move", "never")),
                        EventFields.StringValidatedByInlineRegexp("place", "[a-z0-9.-]+"))

  /** A Telepresence action, by where it was triggered ("telepresence-add-tunnel-for-debug-in-gutter", …). */
  val TELEPRESENCE_ACTION_TRIGGERED_EVENT: EventId1<String?> =
    GROUP.registerEvent("telepresence.action.triggered", EventFields.StringValidatedByInlineRegexp("action_id", "[a-z0-9.-]+"))

  /** A session of the dialog that sets up a Telepresence interception for debugging a run configuration. */
  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_ACTIVITY: IdeActivityDefinition =
    GROUP.registerIdeActivity("telepresence.add.tunnel.for.debug.dialog")

  /** The stage the dialog moved to ("preparing-contexts", …, or "error"). */
  val telepresenceAddTunnelForDebugDialogStageName: StringEventField =
    EventFields.StringValidatedByInlineRegexp("stage_name", "[a-z0-9.-]+")

  /** The parameters of that stage. */
  val telepresenceAddTunnelForDebugDialogStageParams: StringListEventField =
    EventFields.StringList("stage_params", listOf("contexts-found", "no-contexts"))

  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_STAGE: VarargEventId =
    TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_ACTIVITY.registerStage(
      "stage", arrayOf(telepresenceAddTunnelForDebugDialogStageName, telepresenceAddTunnelForDebugDialogStageParams))

  override fun getGroup(): EventLogGroup = GROUP
}
