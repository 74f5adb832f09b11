/*
 * Runs the real go binary through GoExecutableEelDriver on the local Eel descriptor. It checks the
 * exit code and stdout of go version, and that extra environment overrides GOOS for go env. It
 * also checks that an unknown subcommand gives a non-zero exit code with stderr, and that the
 * driver works as a GoToolchainRunner. A missing executable or an exceeded timeout throws
 * GoCommandException instead of returning a result.
 */
package com.selradex.util.commandLine

import com.intellij.platform.eel.provider.LocalEelDescriptor
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.time.Duration.Companion.milliseconds

class GoExecutableEelDriverTest {
  @Test
  fun `go version and go env run for real and report their output and exit code`(@TempDir dir: Path) = runBlocking {
    val driver = GoExecutableEelDriver(LocalEelDescriptor)
    val version = driver.runGo(listOf("version"), dir)
    assertEquals(0, version.exitCode)
    assertTrue(version.stdout.startsWith("go version go"), version.stdout)

    val env = driver.runGo(listOf("env", "GOOS"), dir, mapOf("GOOS" to "plan9"))
    // The whole GoCommandResult is compared: exit code 0, stdout with the value from the extra
    // environment, and empty stderr.
    assertEquals(GoCommandResult(0, "plan9\n", ""), env)

    val failed = driver.runGo(listOf("no-such-command"), dir)
    // A failing command still returns a result rather than throwing.
    assertTrue(failed.exitCode != 0 && failed.stderr.contains("no-such-command"), failed.toString())
  }

  @Test
  fun `the eel driver runs go version and go env as the toolchain runner`(@TempDir dir: Path) = runBlocking {
    val runner: GoToolchainRunner = GoExecutableEelDriver(LocalEelDescriptor)
    assertTrue(runner.runGo(listOf("version"), dir).stdout.startsWith("go version go"))
    val goroot = runner.runGo(listOf("env", "GOROOT"), dir)
    // The trailing newline is trimmed before the output is read as a path.
    assertTrue(goroot.exitCode == 0 && Path.of(goroot.stdout.trim()).isAbsolute, goroot.toString())
  }

  @Test
  fun `a missing executable or a timeout becomes a GoCommandException`(@TempDir dir: Path) {
    runBlocking {
      // runExecutable takes an executable name rather than running go.
      assertThrows<GoCommandException> { GoExecutableEelDriver(LocalEelDescriptor).runExecutable("no-such-go-binary", emptyList(), dir) }
      // The second constructor argument is the timeout. One millisecond against sleep 5 makes it
      // expire.
      assertThrows<GoCommandException> { GoExecutableEelDriver(LocalEelDescriptor, 1.milliseconds).runExecutable("sleep", listOf("5"), dir) }
    }
  }
}
