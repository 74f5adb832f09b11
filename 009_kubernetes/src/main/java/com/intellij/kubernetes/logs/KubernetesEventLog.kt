package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.nodes.workloads.KubernetesEventContainerObject
import io.kubernetes.client.openapi.models.CoreV1Event
import java.time.Instant

/**
 * KubernetesEventLog is a special instance of a [KubernetesContextLog] which represents a single [CoreV1Event].
 * It is modeled quite differently compared to the regular [KubernetesContextLog] input which is fetched
 * from a K8s log.
 *
 * Since the event log does not have an associated container, the event log instead contains the [Context]
 * which itself serves as the source object.
 *
 * Moreover, the message of a K8s event is present within [CoreV1Event]
 */
class KubernetesEventLog(
  val event: CoreV1Event,
  context: Context
): KubernetesContextLog(
  eventTimestamp(event),
  "",
  KubernetesEventContainerObject(context)
) {
  /**
   * Evaluated once at construction; falls back to "Cluster Event" when both component and involved
   * object name are null.
   */
  override val source: String = listOfNotNull(event.source?.component, event.involvedObject?.name)
    .joinToString(" ")
    .ifEmpty { "Cluster Event" }

  private val isEvent = true

  override fun isEvent(): Boolean {
    return isEvent
  }

  /**
   * Built from the event on each read, since the constructor passes an empty message.
   */
  override val message: String
    get() = "Type: ${event.type}\tReason: ${event.reason}\tMessage: ${event.message}"
}

private fun eventTimestamp(event: CoreV1Event): Instant {
  // Prefers eventTime, then lastTimestamp; with neither, the current time is used, so such events
  // sort by when they were received.
  return event.eventTime?.toInstant()
         ?: event.lastTimestamp?.toInstant()
         ?: Instant.now()
}
