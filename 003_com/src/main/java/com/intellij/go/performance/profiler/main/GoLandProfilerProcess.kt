package com.intellij.go.performance.profiler.main

import com.google.gson.JsonParser
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.io.HttpRequests
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Thin HTTP client representing a profiled Go process.
 * Communicates with the GoLand Profiler API embedded in the target application.
 *
 * Available profile types are not hardcoded; they are discovered from the
 * `GET /goland/profiler/health` response and stored in [availableProfiles].
 * This keeps this class in sync with whatever profiles the target application
 * actually exposes.
 *
 * All HTTP calls use the built-in IntelliJ [HttpRequests] API and run on
 * [Dispatchers.IO] to avoid blocking EDT.
 */
class GoLandProfilerProcess(
  val project: Project,
  @NlsSafe val name: String,
  port: Int,
  val processHandler: ProcessHandler,
  val processStartMillis: Long,
) {
  /**
   * Loopback only: the profiler API is reached on the local host at the given port.
   */
  val baseUrl: String = "http://127.0.0.1:$port"

  /** Profile types reported by the remote application's health endpoint. */
  @Volatile
  var availableProfiles: Set<String> = emptySet()
    private set

  init {
    processHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        // Removes this process from the service once it ends, so terminated processes are not kept
        // registered.
        GoProfilerService.getInstance(project).unregisterProcess(this@GoLandProfilerProcess)
      }
    })
  }

  // ---- Profile operations (suspending, run on IO dispatcher) ----

  suspend fun startCpuProfiling(): Unit = postCommand("cpu/start", "start CPU profiling")

  suspend fun stopCpuProfiling(): Unit = postCommand("cpu/stop", "stop CPU profiling")

  suspend fun fetchCpuProfile(): ByteArray = fetchProfile("cpu/profile", "CPU profile")

  /**
   * gc=0 and gc=1 select the heap snapshot without or with the gc query flag set on the request.
   */
  suspend fun fetchHeapSnapshot(): ByteArray = fetchProfile("heap?gc=0", "heap snapshot")

  suspend fun fetchHeapWithGCSnapshot(): ByteArray = fetchProfile("heap?gc=1", "heap with GC snapshot")

  suspend fun fetchAllocsProfile(): ByteArray = fetchProfile("allocs", "allocs profile")

  suspend fun fetchBlockProfile(): ByteArray = fetchProfile("block", "block profile")

  suspend fun fetchMutexProfile(): ByteArray = fetchProfile("mutex", "mutex profile")

  suspend fun fetchGoroutineProfile(): ByteArray = fetchProfile("goroutine", "goroutine profile")

  suspend fun fetchGoroutineLeakProfile(): ByteArray = fetchProfile("goroutineleak", "goroutine leak profile")

  // ---- Private helpers ----

  private suspend fun fetchProfile(endpoint: String, label: String): ByteArray =
    withContext(Dispatchers.IO) {
      try {
        LOG.debug("Fetching $label from profiler")
        HttpRequests.request("$baseUrl/goland/profiler/$endpoint").readBytes(null)
      }
      catch (e: IOException) {
        LOG.error("Failed to fetch $label", e)
        // IOExceptions are rewrapped so callers handle a single ProfilerConnectionException type.
        throw ProfilerConnectionException("Failed to fetch $label", e)
      }
    }

  private suspend fun postCommand(endpoint: String, label: String) {
    withContext(Dispatchers.IO) {
      try {
        LOG.debug("Sending $label command to profiler")
        HttpRequests.post("$baseUrl/goland/profiler/$endpoint", null).connect { request ->
          val responseCode = (request.connection as HttpURLConnection).responseCode
          // 409 is checked before the generic range test so an already-running CPU profile
          // surfaces as ProfilerAlreadyRunningException rather than a connection failure.
          if (responseCode == HttpURLConnection.HTTP_CONFLICT) throw ProfilerAlreadyRunningException()
          // Any other non-2xx code becomes an IOException, which the catch below rewraps as
          // ProfilerConnectionException.
          if (responseCode !in 200..299) throw IOException("Server returned HTTP response code: $responseCode")
        }
      }
      catch (e: IOException) {
        LOG.error("Failed to $label", e)
        throw ProfilerConnectionException("Failed to $label", e)
      }
    }
  }

  /**
   * Probes the health endpoint until the target application is ready to accept
   * profiling requests, then records the available profile types returned by the
   * endpoint into [availableProfiles].
   *
   * @return `true` if the profiler became ready, `false` if the process terminated before that.
   */
  suspend fun waitUntilReady(): Boolean {
    // With a 500 ms delay between probes, 30 attempts give the application roughly 15 seconds to
    // start answering.
    val maxAttempts = 30
    val delayMs = 500L
    for (attempt in 0 until maxAttempts) {
      // Checked before every probe so a process that exits early returns false instead of waiting
      // out all retries.
      if (processHandler.isProcessTerminated) {
        LOG.debug("Process terminated before profiler became ready, skipping health check")
        return false
      }
      try {
        val response = withContext(Dispatchers.IO) {
          HttpRequests.request("$baseUrl/goland/profiler/health").readString()
        }
        // A parse failure here throws ProfilerParseException, which is not an IOException, so it
        // escapes the retry loop at once.
        availableProfiles = parseAvailableProfiles(response)
        LOG.debug("Profiler health check succeeded on attempt ${attempt + 1}")
        return true
      }
      catch (e: IOException) {
        LOG.debug("Profiler health check failed on attempt ${attempt + 1}: ${e.message}")
        // Only the final failed attempt throws; earlier IOExceptions are logged at debug level and
        // retried after the delay.
        if (attempt == maxAttempts - 1) {
          LOG.warn("Failed to connect to profiler after $maxAttempts attempts")
          throw ProfilerConnectionException("Failed to connect to profiler", e)
        }
      }
      delay(delayMs.toDuration(DurationUnit.MILLISECONDS))
    }
    // Reached only if the loop ends without returning or throwing, which the last-attempt throw
    // makes unreachable in practice.
    return false
  }

  companion object {
    private val LOG = logger<GoLandProfilerProcess>()

    /**
     * Parses the health endpoint JSON response and returns the set of available profile types.
     */
    private fun parseAvailableProfiles(response: String): Set<String> {
      return try {
        val root = JsonParser.parseString(response).asJsonObject
        val profiles = root.getAsJsonArray("profiles")
                       ?: error("Missing 'profiles' array")
        // LinkedHashSet keeps the order in which the server listed the profiles; duplicates
        // collapse to one entry.
        profiles.mapTo(LinkedHashSet()) { it.asString }
      }
      catch (e: Exception) {
        // The raw response is logged so a malformed health payload can be inspected.
        LOG.error("Failed to parse profiler health response: $response", e)
        throw ProfilerParseException("Failed to parse profiler health response", e)
      }
    }
  }
}
