/*
 * Tests the HTTP client for the in-app profiler agent against a fake agent served by the JDK
 * HttpServer on a free local port. serveAgent registers handlers for health, CPU
 * start/stop/profile, and starts the server. It keeps a flag so a second CPU start answers 409
 * until stop. The stub ProcessHandler never reports termination, so the client treats the app as
 * alive. The second test points the client at a port with nothing listening and checks that
 * failures surface as ProfilerConnectionException.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.go.performance.profiler.main.GoLandProfilerProcess
import com.intellij.go.performance.profiler.main.ProfilerAlreadyRunningException
import com.intellij.go.performance.profiler.main.ProfilerConnectionException
import com.intellij.ide.host.HostProject
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Path

class GoLandProfilerProcessTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { HostProject(dir) }
  /**
   * Port 0 lets the OS pick a free port; the test reads it back through server.address.port.
   */
  private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

  private val running = object : ProcessHandler() {
    override fun addProcessListener(listener: ProcessListener) {}
    override fun startNotify() {}
    override fun isProcessTerminated() = false
    override fun destroyProcess() {}
  }

  /** The agent's paths: health lists the profiles; a second CPU start while one runs answers 409. */
  private fun serveAgent(cpuBytes: ByteArray) {
    var cpuRunning = false
    fun route(path: String, answer: () -> Pair<Int, ByteArray>) = server.createContext(path) { exchange ->
      val (code, body) = answer()
      // With HttpServer, a length of -1 means no response body, so empty answers skip writing to
      // responseBody.
      exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
      if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
      exchange.close()
    }
    // heap appears twice here; the test expects the client to keep only its first occurrence.
    route("/goland/profiler/health") { 200 to """{"profiles":["cpu","heap","goroutine","heap"]}""".toByteArray() }
    // The first start sets cpuRunning and answers 200; any start after that answers 409 until stop
    // clears the flag.
    route("/goland/profiler/cpu/start") { if (cpuRunning) 409 to ByteArray(0) else { cpuRunning = true; 200 to ByteArray(0) } }
    route("/goland/profiler/cpu/stop") { cpuRunning = false; 200 to ByteArray(0) }
    route("/goland/profiler/cpu/profile") { 200 to cpuBytes }
    server.start()
  }

  @AfterEach
  fun stop() {
    server.stop(0)
    project.dispose()
  }

  @Test
  fun `the client reads the agent's profile list and records, stops and fetches a CPU profile`(): Unit = runBlocking {
    val profile = byteArrayOf(0x1f, 0x8b.toByte(), 1, 2, 3)
    serveAgent(profile)
    val process = GoLandProfilerProcess(project, "app", server.address.port, running, 0)

    assertTrue(process.waitUntilReady())
    // Four entries with one duplicate leave three, in the order the agent first listed them.
    assertEquals(listOf("cpu", "heap", "goroutine"), process.availableProfiles.toList())
    process.startCpuProfiling()
    // The 409 from the second start is reported as ProfilerAlreadyRunningException.
    assertThrows<ProfilerAlreadyRunningException> { runBlocking { process.startCpuProfiling() } }
    process.stopCpuProfiling()
    // The bytes are compared exactly, so the client must return the profile body untouched.
    assertArrayEquals(profile, process.fetchCpuProfile())
    // a profile the agent does not serve is an HTTP error, reported as a connection failure
    assertThrows<ProfilerConnectionException> { runBlocking { process.fetchMutexProfile() } }
  }

  @Test
  fun `a refused connection is a ProfilerConnectionException`() {
    // The socket is bound and then closed by use, which frees a port on which a connection is
    // refused.
    val closedPort = ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
    val process = GoLandProfilerProcess(project, "app", closedPort, running, 0)
    val e = assertThrows<ProfilerConnectionException> { runBlocking { process.fetchHeapSnapshot() } }
    // The exception carries a fixed message naming the operation rather than the socket error.
    assertEquals("Failed to fetch heap snapshot", e.message)
    assertThrows<ProfilerConnectionException> { runBlocking { process.startCpuProfiling() } }
  }
}
