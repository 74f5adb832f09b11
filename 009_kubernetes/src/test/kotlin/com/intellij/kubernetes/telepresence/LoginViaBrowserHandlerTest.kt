/*
 * Drives LoginViaBrowserHandler by hand with ProcessFlowEvent values over a real sh process that
 * blocks on one line of input and then prints enter-pressed. TestDialogManager supplies the user's
 * answer to the login question. One test checks that agreeing writes Enter to the process and that
 * success leaves the cancel callback uncalled. The other checks that declining throws
 * CancellationException and leaves the process still waiting.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.ide.host.HostProject
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.telepresence.login.LoginViaBrowserHandler
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LoginViaBrowserHandlerTest {
  @TempDir
  lateinit var dir: Path

  /** A stand-in for telepresence's login: waits for Enter on its input, then says so. */
  private fun process() = OSProcessHandler(GeneralCommandLine("sh", "-c", "read answer; echo enter-pressed"))

  private fun out(handler: OSProcessHandler, text: String) = ProcessFlowEvent.OnProcessOutput.OnStdOut(ProcessEvent(handler, text))

  @AfterEach
  fun resetDialogs() {
    // The test dialog is global, so each test's answer is set back to DEFAULT after it.
    TestDialogManager.setTestDialog(TestDialog.DEFAULT)
  }

  @Test
  fun `a browser login prompt is answered with Enter once the user agrees, and the wait ends on success`() {
    TestDialogManager.setTestDialog(TestDialog.OK)
    val handler = process()
    var cancelled = false
    runBlocking {
      coroutineScope {
        val login = LoginViaBrowserHandler(HostProject(dir), this) { cancelled = true }
        login.handleEvent(ProcessFlowEvent.OnProcessReady(handler))
        // The prompt here has leading spaces and a capitalised ENTER, while the declined test uses
        // a lower-case form, and both are recognised.
        login.handleEvent(out(handler, "  Press ENTER to open the browser for login.\n"))
        // The process exits only after reading a line, so an exit within 10 seconds shows that
        // Enter was written to it.
        assertTrue(handler.process.waitFor(10, TimeUnit.SECONDS))
        login.handleEvent(out(handler, "Login successful.\n"))
      }
    }
    assertEquals(0, handler.process.exitValue())
    assertEquals("enter-pressed\n", handler.process.inputStream.readAllBytes().decodeToString())
    assertFalse(cancelled)
  }

  @Test
  fun `a declined login sends nothing to the process`() {
    TestDialogManager.setTestDialog(TestDialog.NO)
    val handler = process()
    runBlocking {
      val login = LoginViaBrowserHandler(HostProject(dir), this) {}
      login.handleEvent(ProcessFlowEvent.OnProcessReady(handler))
      login.handleEvent(out(handler, "other output"))
      assertThrows(CancellationException::class.java) {
        runBlocking { login.handleEvent(out(handler, "Press enter to open the browser")) }
      }
    }
    // Still running after 300 ms means no line reached its input; it is destroyed because it would
    // otherwise wait on read.
    assertFalse(handler.process.waitFor(300, TimeUnit.MILLISECONDS))
    handler.process.destroy()
  }
}
