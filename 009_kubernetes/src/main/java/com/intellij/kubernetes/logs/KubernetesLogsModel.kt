package com.intellij.kubernetes.logs

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import java.awt.BorderLayout
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.swing.JPanel
import javax.swing.JTextArea
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** An item of a merged log: when it happened and where it came from; items sort by time. */
interface ILogItem<S, T : Comparable<T>> : Comparable<ILogItem<S, T>> {
  val timestamp: T
  val sourceObject: S
}

/** A line of a Kubernetes log (a container's or the cluster's events). */
interface KubernetesContextLogInterface {
  val timestamp: Instant
  val sourceObject: KubernetesContainerObject
}

/** Decides which log items are shown. */
interface ILogFilterModel<L> {
  fun apply(log: L): Boolean
}

/** Which parts of a log line are shown. */
data class KubernetesLogPresentationSettings(
  val showTimestamp: Boolean = true,
  val showSource: Boolean = true,
  val showMessage: Boolean = true,
  val showContainerName: Boolean = true,
)

private val PRETTY_TIMESTAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault())

/** The instant in local time, to the millisecond. */
fun prettyFormatInstant(instant: Instant): String =
  if (instant == Instant.MAX || instant == Instant.MIN) instant.toString() else PRETTY_TIMESTAMP.format(instant)

/** A span of time, both ends included. */
data class TimeSlice(val start: Instant, val end: Instant) {
  operator fun contains(instant: Instant): Boolean = !instant.isBefore(start) && !instant.isAfter(end)
}

/** Thrown inside a log flow to stop reading once the lines pass the wanted time. */
class StopFollowingLogsException : RuntimeException()

/**
 * The logs of the containers from the slice's start, read through the model's kubectl proxy and
 * merged; each container's log stops at its first line past the slice's end.
 */
fun createStreamingLogsFlowOnBack(containers: List<KubernetesContainerObject>,
                                  apiModel: KubernetesApiModelInterface,
                                  timeSlice: TimeSlice): Flow<KubernetesContextLog> = flow {
  val port = (apiModel as KubernetesApiModel).ensureProxyPort()
  val lines = containers.map { container ->
    buildStreamPodLogFlow(apiModel, container.metadata?.namespace ?: apiModel.namespace, container.metadata?.name.orEmpty(),
                          container.name, port, sinceTime = timeSlice.start, follow = false)
      .mapNotNull { KubernetesContextLog.fromString(it, container) }
      .takeWhile { !it.timestamp.isAfter(timeSlice.end) }
  }
  merge(*lines.toTypedArray()).collect { log ->
    if (log.timestamp.isAfter(timeSlice.end)) throw StopFollowingLogsException()
    emit(log)
  }
}

/** The state of one logs tab: its model, containers and presentation, living as long as its scope. */
class KubernetesLogStateManager(val apiModel: KubernetesApiModelInterface, containers: List<KubernetesContainerObject>) {
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
  val currentContainers: List<KubernetesContainerObject> = containers.filter { !it.isEvent() }
  /** Whether the cluster's events are shown as log lines too. */
  val addClusterEventsAsLogs: Boolean = containers.any { it.isEvent() }
  val presentationSettings = MutableStateFlow(KubernetesLogPresentationSettings())

  /**
   * Follows the containers' logs through the model's kubectl proxy until the scope ends, handing each line on the EDT
   * to [show] as the presentation settings show it (the source only with the container name).
   */
  fun followLogs(show: (String) -> Unit) {
    coroutineScope.launch {
      val port = (apiModel as KubernetesApiModel).ensureProxyPort()
      merge(*currentContainers.map { container ->
        buildStreamPodLogFlow(apiModel, container.metadata?.namespace ?: apiModel.namespace, container.metadata?.name.orEmpty(), container.name, port)
          .mapNotNull { KubernetesContextLog.fromString(it, container) }
      }.toTypedArray()).collect { log ->
        val settings = presentationSettings.value
        withContext(Dispatchers.EDT) { show(log.toString(settings.copy(showSource = settings.showSource && settings.showContainerName))) }
      }
    }
  }

  private fun KubernetesContainerObject.isEvent() = this is com.intellij.kubernetes.view.nodes.workloads.KubernetesEventContainerObject
}

/** The panel of a logs tab: the log text in a document. */
class KubernetesLogUiManager {
  val logTabPanel: KubernetesLogTabPanel = KubernetesLogTabPanel()
}

class KubernetesLogTabPanel : JPanel(BorderLayout()) {
  val document: Document = DocumentImpl("")
  private val textArea = JTextArea().apply { isEditable = false }

  init {
    add(textArea, BorderLayout.CENTER)
  }

  /** Adds a line to the log's document and shows it. */
  fun addLine(line: String) {
    runWriteAction { document.insertString(document.textLength, line + "\n") }
    textArea.append(line + "\n")
  }
}

/** One logs tab: its state and its panel; disposing it stops its work. */
class KubernetesContextLogsManager(apiModel: KubernetesApiModelInterface, containers: List<KubernetesContainerObject>) : Disposable {
  val stateManager = KubernetesLogStateManager(apiModel, containers)
  val uiManager = KubernetesLogUiManager()

  init {
    stateManager.followLogs(uiManager.logTabPanel::addLine)
  }

  fun currentContainers(): List<KubernetesContainerObject> = stateManager.currentContainers

  override fun dispose() {
    stateManager.coroutineScope.cancel()
  }
}
