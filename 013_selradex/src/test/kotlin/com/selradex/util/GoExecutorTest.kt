/*
 * Runs `go list -m` in a temporary module and then an unknown subcommand through GoExecutor. It
 * checks the reported status and the output that a GoHistoryProcessListener collects.
 */
package com.selradex.util

import com.intellij.ide.host.HostProject
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoExecutorTest {
  @Test
  fun `go runs in the work directory and its output and result are reported`(@TempDir dir: Path) {
    // The go.mod makes dir a module, so `go list -m` prints its path.
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
    val history = GoHistoryProcessListener()
    var result: GoExecutor.ExecutionResult? = null
    val task = GoExecutor.`in`(HostProject(dir), null)
      .withParameters("list", "-m")
      .withWorkDirectory(dir.toString())
      .withExtraEnvironment(mapOf("GOFLAGS" to "-mod=mod"))
      .createTask(true, false, null, history, null) { result = it }!!
    runBlocking { task.runGoExecutorTask() }

    assertEquals(GoExecutor.ExecutionResult.Status.SUCCEEDED, result?.status)
    // stdout arrives in chunks that are joined, and must be exactly the module path plus a
    // newline.
    assertEquals("example.com/m\n", history.stdout.joinToString(""))

    var failed: GoExecutor.ExecutionResult? = null
    val errors = GoHistoryProcessListener()
    // This run sets no work directory.
    runBlocking { GoExecutor.`in`(HostProject(dir), null).withParameters("no-such-command").createTask(true, false, null, errors, null) { failed = it }!!.runGoExecutorTask() }
    assertEquals(GoExecutor.ExecutionResult.Status.FAILED, failed?.status)
    assertEquals(true, errors.stderr.joinToString("").contains("no-such-command"))
  }
}
