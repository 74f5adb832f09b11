/*
 * Downloads one container's logs for a time slice by collecting a streaming log flow. Only entries
 * inside the slice are kept, but every entry is forwarded to the API model's pattern channel. A
 * shared counter flow is raised before streaming and lowered afterwards, so observers can tell how
 * many downloads are in progress.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.diagnostic.Logger
import java.time.Instant
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate

internal val LOG = Logger.getInstance("#com.intellij.kubernetes.logs")
/**
 * This is 25 times MAX_REQUEST_RANGE_SECONDS: 360 days is 31,104,000 seconds, so the value is
 * 777,600,000 seconds.
 */
internal val REQUEST_RANGE_SECONDS_TO_CONCLUDE_LOGS_ARE_EMPTY = 25 * (360.days).inWholeSeconds
internal val DEFAULT_LOG_FOLLOW_TIME_PERIOD = 1.minutes
internal val MAX_REQUEST_RANGE_SECONDS = (360.days).inWholeSeconds
private const val DEFAULT_LOG_TO_BOUND_CAPACITY_LINES = 500
val END_OF_LOGS_LABEL: Instant = Instant.MAX

internal suspend fun downloadContainerLogsInTimeRange(container: KubernetesContainerObject,
                                                      timeSlice: TimeSlice,
                                                      apiModel: KubernetesApiModelInterface,
                                                      streamingLogsStatusFlow: MutableStateFlow<Int>): List<KubernetesContextLog> =
  ConcurrentSkipListSet<KubernetesContextLog>().apply {
    // A StopFollowingLogsException ends collection quietly and keeps what was gathered. The
    // finally block lowers the counter on every exit, including other exceptions.
    try {
      try {
        streamingLogsStatusFlow.getAndUpdate { it + 1 } // notify that flow starts loading
        createStreamingLogsFlowOnBack(listOf(container), apiModel, timeSlice)
          .collect { log ->
            if (timeSlice.contains(log.timestamp)) {
              add(log)
            }
            apiModel.logsToProcessPatterns.send(log)
          }
      }
      catch (e: StopFollowingLogsException) {}
    } finally {
      streamingLogsStatusFlow.getAndUpdate { it - 1 } // notify that flow ends loading
    }
  }.toList()
