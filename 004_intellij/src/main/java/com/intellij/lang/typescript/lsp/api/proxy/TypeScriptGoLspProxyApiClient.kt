/*
 * Runs a Node.js proxy script as a child process and talks to it over newline-delimited JSON on
 * its stdin and stdout. Each request gets a sequence number and a deferred result, which waits in
 * a map until a stdout line carrying the same seq arrives. start must run before requestApi, or
 * requests fail with a cancellation. Stdout lines prefixed "LOG:" go to a debug logger instead of
 * being matched to requests, and stderr is logged as warnings. shutdown cancels the shared
 * coroutine scope, kills the process and fails every waiting request; process exit triggers it
 * too.
 */
package com.intellij.lang.typescript.lsp.api.proxy

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.lsp.TypeScriptGoLspApiService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.lsp.impl.logging.LanguageServiceLogger
import com.intellij.platform.lsp.impl.logging.LanguageServiceLoggerService
import com.intellij.util.application
import com.intellij.util.io.BaseDataReader
import com.intellij.util.io.BaseOutputReader
import java.io.OutputStreamWriter
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The last four constructor values are passed to the proxy script as positional arguments, in
 * declaration order starting with proxyScript.
 */
class TypeScriptGoLspProxyApiClient(
  private val cs: CoroutineScope,
  private val project: Project,
  private val pipe: String,
  private val proxyScript: Path,
  private val tsGoExecLibDir: String,
  private val tsGoNativePackageDir: String
) : TypeScriptGoLspApiService.TypeScriptGoApiClient {

  override val deserializerService: TypeScriptGoLspProxyApiDeserializerService = TypeScriptGoLspProxyApiDeserializerService(cs, this)

  private val gson = Gson()
  /**
   * Sequence numbers start at 0 and increase by one per request, so the first request is seq 0,
   * the next seq 1.
   */
  private val nextSeq = AtomicInteger()
  /**
   * Entries leave this map when a matching response arrives, when the write coroutine ends with a
   * failure, or when shutdown clears it.
   */
  private val pending = ConcurrentHashMap<Int, CompletableDeferred<JsonElement>>()
  /**
   * Null before start and after shutdown; requestApi checks it before writing.
   */
  private var processHandler: KillableProcessHandler? = null
  /**
   * Both loggers exist only when debug logging is enabled; null means every logging call below is
   * skipped.
   */
  private val proxyCommunicationLogger: LanguageServiceLogger? = if (LanguageServiceLoggerService.isDebugLogEnabled()) {
    LanguageServiceLoggerService.getInstance().connect("TypeScript-Go-Proxy")
  }
  else {
    null
  }
  private val apiCommunicationLogger: LanguageServiceLogger? = if (LanguageServiceLoggerService.isDebugLogEnabled()) {
    LanguageServiceLoggerService.getInstance().connect("TypeScript-Go-Proxy-API")
  }
  else {
    null
  }
  /**
   * shutdown can run twice, once explicitly and once from processTerminated, so this flag makes
   * sure the loggers are disconnected only once.
   */
  private var loggersDisposed = AtomicBoolean(false)

  val isAlive: Boolean
    get() = processHandler?.process?.isAlive() ?: false

  fun start() {
    // Fails immediately when the project has no Node.js interpreter configured.
    val interpreter = NodeJsInterpreterManager.getInstance(project).interpreter
                      ?: throw IllegalStateException(JavaScriptBundle.message("javascript.service.node.error"))
    val targetRun = NodeTargetRun(
      interpreter,
      project,
      null,
      NodeTargetRunOptions.of(false, null) {
        it.processReaderOptions = PROCESS_READER_OPTIONS
      }
    )
    val commandLineBuilder = targetRun.commandLineBuilder
    commandLineBuilder.addParameters(listOfNotNull(
      Registry.get("typescript.ts-go.type-evaluator.proxy.debug").asString().takeIf { it.startsWith("--inspect") || it.startsWith("--inspect-brk") },
      proxyScript.toString(),
      tsGoExecLibDir,
      tsGoNativePackageDir,
      pipe,
      if (apiCommunicationLogger != null) "--trace" else null,
    ))
    TypeScriptGoLspProxyApiClientManager.log.info("Starting TypeScript LSP Proxy process: ${targetRun.commandLineBuilder.build()}")
    val processWithCommandLine = targetRun.startProcessEx()
    val processHandler = processWithCommandLine.processHandler
    this.processHandler = processHandler
    // The listener is added before startNotify so no output line is missed.
    processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        val line = event.text
        if (ProcessOutputType.isStderr(outputType)) {
          this@TypeScriptGoLspProxyApiClient.processError(line)
        }
        else if (ProcessOutputType.isStdout(outputType)) {
          this@TypeScriptGoLspProxyApiClient.processResponse(line)
        }
      }

      override fun processTerminated(event: ProcessEvent) {
        // Process exit fails all requests still waiting, because shutdown completes their
        // deferreds exceptionally.
        this@TypeScriptGoLspProxyApiClient.shutdown("process terminated", null)
      }
    })
    processHandler.startNotify()
  }

  override fun requestApi(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, out Any>): Deferred<JsonElement> {
    val seq = nextSeq.getAndIncrement()
    val deferred = CompletableDeferred<JsonElement>()
    // Registered before the write is launched, so even an immediate response finds its deferred.
    pending[seq] = deferred
    val json = JsonObject()
    json.addProperty("seq", seq)
    json.addProperty("command", command.command)
    json.add("arguments", gson.toJsonTree(command.arguments))
    cs.launch(Dispatchers.IO) {
      val handler = processHandler
      if (handler == null) {
        // Reached when start never ran or shutdown already cleared the handler.
        deferred.completeExceptionally(CancellationException("ts-go-proxy client already shut down"))
        return@launch
      }
      val outputStream = handler.process.outputStream
      val writer = OutputStreamWriter(outputStream, Charsets.UTF_8)
      val line = gson.toJson(json) + "\n"
      proxyCommunicationLogger?.logOutbound(line)
      // Each request creates its own writer over the shared stream, so locking the stream keeps
      // lines from concurrent requests from interleaving.
      synchronized(outputStream) {
        writer.write(line)
        writer.flush()
      }
    }.invokeOnCompletion { cause ->
      if (cause != null) {
        // Only a failed or cancelled write removes the entry here; after a successful write it
        // waits for the response.
        pending.remove(seq)
        deferred.completeExceptionally(cause)
      }
    }
    return deferred
  }

  private fun processResponse(line: String) {
    // "LOG:" lines carry the proxy's API traffic, forwarded to the API debug logger
    if (line.startsWith("LOG:")) {
      try {
        val event = parseJsonObjectOrNull(line.substring("LOG:".length)) ?: return
        // Only "send-request" and "receive-response" events are logged; other types are ignored,
        // and a missing type throws into the catch below.
        val type = event["type"].asString
        val message = event["message"]
        if (type == "send-request") {
          apiCommunicationLogger?.let {
            it.logOutbound(gson.toJson(message))
          }
        }
        else if (type == "receive-response") {
          apiCommunicationLogger?.let {
            it.logInbound(gson.toJson(message))
          }
        }
      }
      catch (e: Exception) {
        log.error("Failed to process log event from TypeScript API proxy process", e)
      }
      return
    }
    // Lines beginning with "yarn" and bare newlines are dropped before any JSON parsing.
    if (line.startsWith("yarn") || line == "\n") {
      return;
    }
    proxyCommunicationLogger?.logInbound(line)
    val json = parseJsonObjectOrNull(line) ?: return
    try {
      // For {"seq":3,"body":{...}} request 3 receives the body; for {"seq":3,"error":"x"} it
      // receives the whole object, so an error reaches the caller as data and not as an exception.
      val id = json.get("seq")?.asInt
      val response = json.get("body")
      val error = json.get("error")?.asString
      if (id == null) {
        log.error("Failed to parse proxy response: $line")
        return
      }
      // Removing the entry means each deferred completes at most once, and a repeated or unknown
      // seq is only logged.
      val deferred = pending.remove(id)
      if (deferred == null) {
        log.error("Failed to find request for id $id: $json")
      }
      else if (error != null) {
        deferred.complete(json)
      }
      else {
        deferred.complete(response)
      }
    }
    catch (e: Throwable) {
      log.error("Failed to parse proxy response: $line", e)
    }
  }

  private fun parseJsonObjectOrNull(text: String): JsonObject? {
    // Syntax errors, arrays and primitives all give null, as does anything else that is not a JSON
    // object.
    val json = runCatching { gson.fromJson(text, JsonElement::class.java) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
    if (json == null) {
      // In unit test mode log.error makes a parse failure fail the test; otherwise it is only a
      // warning.
      if (application.isUnitTestMode) {
        log.error("Failed to parse proxy response: $text")
      }
      else {
        log.warn("Failed to parse proxy response: $text")
      }
    }
    return json
  }

  private fun processError(line: String) {
    // stderr output never completes a request; it is only logged.
    log.warn(line)
    proxyCommunicationLogger?.logError(line)
  }

  fun shutdown(reason: String = "Shutdown requested", error: Throwable? = null) {
    if (error != null) {
      log.error("Shutting down ts-go-proxy client, reason: $reason", error)
    }
    else {
      log.info("Shutting down ts-go-proxy client, reason: $reason")
    }
    if (loggersDisposed.compareAndSet(false, true)) {
      try {
        apiCommunicationLogger?.let {
          LanguageServiceLoggerService.getInstance().disconnect(it)
        }
        proxyCommunicationLogger?.let {
          LanguageServiceLoggerService.getInstance().disconnect(it)
        }
      }
      catch (e: Exception) {
        log.error("Failed to disconnect language service logger", e)
      }
    }
    val cancellationException = CancellationException("ts-go-proxy client shut down: $reason")
    // Cancelling the scope also cancels write coroutines still running, and their completion
    // handlers fail the matching deferreds.
    cs.cancel(cancellationException)
    processHandler?.killProcess()
    // Once cleared, a later requestApi call fails its deferred with a cancellation instead of
    // writing.
    processHandler = null
    // Every remaining request fails with the same exception; deferreds that are already complete
    // ignore the extra call.
    pending.values.forEach { it.completeExceptionally(cancellationException) }
    pending.clear()
  }

  companion object {
    private val log = Logger.getInstance(TypeScriptGoLspProxyApiClient::class.java)

    @JvmStatic
    val PROCESS_READER_OPTIONS: BaseOutputReader.Options = object : BaseOutputReader.Options() {
      override fun policy(): BaseDataReader.SleepingPolicy {
        return BaseOutputReader.Options.BLOCKING.policy()
      }

      override fun splitToLines(): Boolean {
        return BaseOutputReader.Options.BLOCKING.splitToLines()
      }

      override fun sendIncompleteLines(): Boolean {
        return false
      }
    }
  }
}
