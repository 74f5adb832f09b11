/*
 * Streams Kubernetes pod logs through a local HTTP proxy and shows them in editor tabs.
 * buildStreamPodLogFlow builds a GET request for a pod's log endpoint, using
 * parseSinceTimeToSeconds for the time window, and hands it to buildRestApiExecutionFlow. That
 * function reads the response body line by line into a cold Flow and stops at a Status object or a
 * failed response. collectToChannel moves such a flow into a buffered channel. openLogsInEditor
 * reuses an open tab showing the same containers or creates a KubernetesContextLogsManager whose
 * panel backs a new light virtual file, and buildFilePath names a log file from that manager's
 * state.
 */
package com.intellij.kubernetes.logs

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.view.execution.KubernetesLogsService
import com.intellij.kubernetes.view.inEditor.KubernetesContentEditor
import com.intellij.kubernetes.view.inEditor.KubernetesServicesContentLightVirtualFile
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1Status
import java.lang.invoke.MethodHandles
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date
import java.util.concurrent.CancellationException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Extra seconds added to the computed sinceSeconds, so the requested window starts earlier than
 * sinceTime: a sinceTime 30 s ago requests sinceSeconds=40.
 */
const val DEFAULT_STREAMING_TIME_CAPACITY = 10L

/**
 * Returns at once while collection runs in scope; send suspends when the buffer is full, so a slow
 * receiver throttles collection, and closing after normal completion ends the receiver's
 * iteration.
 */
fun <T> collectToChannel(flow: Flow<T>, scope: CoroutineScope): ReceiveChannel<T> {
  val channel = Channel<T>(Channel.BUFFERED)
  scope.launch {
    flow.collect {
      channel.send(it)
    }
    channel.close()
  }
  return channel
}

fun buildStreamPodLogFlow(apiModel: KubernetesApiModelInterface,
                          namespace: String,
                          podName: String,
                          container: String,
                          proxyPort: Int,
                          timestamps: Boolean = true,
                          sinceTime: Instant? = null,
                          follow: Boolean = true): Flow<String> {
  // follow is always sent, timestamps only when true, and sinceSeconds only when
  // parseSinceTimeToSeconds gives a value; otherwise the server's default range applies.
  val requestBuilder = HttpRequestBuilder().apply {
    url("http://127.0.0.1:$proxyPort/api/v1/namespaces/$namespace/pods/$podName/log")
    method = HttpMethod.Get
    parameter("container", container)
    parameter("follow", follow.toString())
    if (timestamps) {
      parameter("timestamps", "true")
    }
    parseSinceTimeToSeconds(sinceTime)?.let { sinceSeconds ->
      parameter("sinceSeconds", (sinceSeconds + DEFAULT_STREAMING_TIME_CAPACITY).toString())
    }
  }
  return buildRestApiExecutionFlow(apiModel, requestBuilder)
}

/**
 * Whole seconds elapsed since sinceTime, truncated and raised to at least 1: 2.7 s ago gives 2,
 * 0.4 s ago gives 1, exactly now gives 1. A null or future instant gives null.
 */
fun parseSinceTimeToSeconds(sinceTime: Instant?): Long? {
  return sinceTime?.let { since ->
    val nowInstant = Instant.now()

    val durationPast = Duration.between(since, nowInstant)
    if (!durationPast.isNegative) {
      val safeSeconds = durationPast.seconds
      // sinceSeconds must be at least 1
      maxOf(safeSeconds, 1L)
    }
    else null
  }
}

/**
 * The request runs anew on each collection. The assert is checked only with assertions enabled,
 * and the cast below sits outside the try, so a different model type fails the collector.
 */
fun buildRestApiExecutionFlow(apiModel: KubernetesApiModelInterface, builder: HttpRequestBuilder): Flow<String> = flow {
  assert(apiModel is KubernetesApiModel) { "Currently only backend model is expected here. Either add support for remote model, or refactor the client code and split it into BE/FE parts" }
  apiModel as KubernetesApiModel
  try {
    val statement = HttpStatement(builder, apiModel.ktorClient)
    statement.execute { httpResponse ->
      try {
        val channel = httpResponse.bodyAsChannel()
        // Also stops when the collecting coroutine is cancelled or the body ends, since a null
        // line breaks the loop.
        while (!channel.isClosedForRead && currentCoroutineContext().isActive) {
          val logLine = channel.readUTF8Line() ?: break
          // the API answers an error with a Status object and an error code (kubectl proxy with plain
          // text): such a line is no log line and ends the stream
          val isStatus = !httpResponse.status.isSuccess() ||
                         runCatching { JSON.deserialize<V1Status>(logLine, V1Status::class.java)?.kind == "Status" }.getOrDefault(false)
          // A non-success status marks every line as a status, so the stream ends after the first
          // line. On success each line is parsed, and a parse failure counts as an ordinary log
          // line.
          if (isStatus) {
            LOG.warn("Status kind received instead of log\n$logLine")
            break
          }
          emit(logLine)
        }
        // Only logs the outcome; the collector is not told whether the request failed.
        if (httpResponse.status.isSuccess()) {
          LOG.info("Http ${builder.method} to ${builder.url} request succeeded")
        }
        else {
          LOG.info("Http ${builder.method} to ${builder.url} request failed, status: ${httpResponse.status}")
        }
      }
      catch (e: CancellationException) {
        // Cancels the response to release the connection, then rethrows so cancellation reaches
        // the collector.
        httpResponse.cancel(e)
        throw e
      }
      catch (e: IOException) {
        // A chunked stream ending early is logged at info and other IO errors as warnings; both
        // are swallowed, so the flow completes normally.
        if (e.message?.contains("Chunked stream has ended unexpectedly") == true) {
          LOG.info(e)
        }
        else {
          LOG.warn(e)
        }
      }
      catch (e: Exception) {
        LOG.warn(e)
      }
      finally {
        LOG.info("Http ${builder.method} to ${builder.url} finished with ${httpResponse.status.value} code")
      }
    }
  }
  catch (e: CancellationException) {
    LOG.info("Rest Api Execution Flow collection was canceled")
    throw e
  }
  catch (e: Exception) {
    LOG.info(e)
  }
}

/**
 * One container gives "<name>.log", with "-yyyyMMdd-HHmmss" inserted before the extension when
 * timestamped names are enabled. Any other count, including zero, gives "Cluster-logs" plus that
 * suffix. Context and namespace are sanitized into path components, and the logs service may
 * return null.
 */
suspend fun buildFilePath(stateManager: KubernetesLogStateManager): Path? {
  val logsSettings = KubernetesLogsSettings.getInstance()
  val logDate = StringBuilder().apply {
    val timestampFormatState = logsSettings.timestampedLogName
    if (timestampFormatState) {
      this.append("-${SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())}")
    }
  }

  val pathComponents = listOf(
    stateManager.apiModel.currentContext,
    stateManager.apiModel.namespace
  ).map { sanitizeFileName(it) }

  val containers = stateManager.currentContainers
  val logFileName = if (containers.size == 1) {
    val container = containers.single()
    "${container.name}${logDate}.log"
  }
  else {
    "Cluster-logs${logDate}.log"
  }

  val logsService = KubernetesLogsService.getInstance(stateManager.apiModel.project)
  return logsService.buildLogFilePath(logsSettings, logFileName, pathComponents)
}

fun openLogsInEditor(apiModel: KubernetesApiModelInterface,
                     containers: List<KubernetesContainerObject>,
                     selectedComponent: Any,
                     overrideTabName: String? = null,
                     ): KubernetesContextLogsManager? {
  // The usage event is recorded before the empty check, so empty requests are counted too.
  KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED.log(apiModel.project, "logs-log-tab-opened-action")
  if (containers.isEmpty()) {
    return null
  }

  val editorManager = FileEditorManager.getInstance(apiModel.project) as FileEditorManagerEx

  // The match uses list equality, so the same containers in a different order do not reuse a tab.
  // A reused tab returns null, and callers get a manager only for a new tab.
  val editor = editorManager
    .allEditors
    .filterIsInstance<KubernetesContentEditor>()
    .firstOrNull { it.file.logManager?.currentContainers() == containers }
  editor?.file?.apply {
    editorManager.openFile(this, null, FileEditorOpenOptions(reuseOpen = true, usePreviewTab = true, requestFocus = true))
    return null
  }
  val logsManager = KubernetesContextLogsManager(apiModel, containers)
  // Hides container names when there is exactly one source: one container without cluster events,
  // or no containers with cluster events.
  if (logsManager.stateManager.currentContainers.size + (if (logsManager.stateManager.addClusterEventsAsLogs) 1 else 0) == 1 ) {
    logsManager.stateManager.presentationSettings.update {
      it.copy(showContainerName = false)
    }
  }

  val presentationLoader = RecomputableValue {
    PresentationData().apply {
      presentableText = "Logs of ${apiModel.currentContext} cluster"
      icon = KubernetesIcons.Kubernetes_Y
    }
  }
  val contentPane = logsManager.uiManager.logTabPanel
  // overrideTabName wins. Otherwise containers a, b and c give "Logs of: a+ 2", and cluster events
  // give "<context>: cluster events".
  val id = overrideTabName ?: buildString {
    if (logsManager.stateManager.addClusterEventsAsLogs) {
      append("${apiModel.currentContext}: cluster events")
    }
    else {
      append("Logs of: ")
      val firstContainer = logsManager.stateManager.currentContainers.firstOrNull()
      val caption = firstContainer?.metadata?.name ?: "${apiModel.currentContext} cluster"
      append(caption)
      if (logsManager.stateManager.currentContainers.size > 1) {
        append("+ ${logsManager.stateManager.currentContainers.size - 1}")
      }
    }
  }
  val newFile = KubernetesServicesContentLightVirtualFile(
    contentPane = contentPane,
    selectedComponent = selectedComponent,
    presentation = presentationLoader.value,
    id = id,
    project = apiModel,
    manager = logsManager)

  // The connection is tied to the state manager's coroutine scope. Closing this particular file
  // disposes the logs manager.
  apiModel.project.messageBus.connect(logsManager.stateManager.coroutineScope)
    .subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
        if (file == newFile) {
          Disposer.dispose(logsManager)
        }
      }
    })

  // Registers the panel's document for the new file before it is opened, so the document manager
  // associates the two.
  FileDocumentManagerImpl.registerDocument(logsManager.uiManager.logTabPanel.document, newFile)
  editorManager.openFile(newFile, null, FileEditorOpenOptions(reuseOpen = true, usePreviewTab = true, requestFocus = true))

  return logsManager
}
