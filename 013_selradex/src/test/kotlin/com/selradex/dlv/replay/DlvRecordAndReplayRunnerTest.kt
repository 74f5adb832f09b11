/*
 * Runs a Go application configuration with the executor whose id is DlvRecordAndDebug and waits
 * for the message dialog it shows. The expected text is the bundle message saying the recorder
 * cannot be found. A test dialog answers OK and queues each message it is shown. Afterwards the
 * previous test dialog is put back and the project is disposed.
 */
package com.selradex.dlv.replay

import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.host.HostProject
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.selradex.execution.application.GoApplicationConfiguration
import com.selradex.i18n.GoBundle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DlvRecordAndReplayRunnerTest {
  @Test
  fun `record and debug runs through the replay runner, which builds the app and says rr cannot be found`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/hello\n\ngo 1.22\n")
    Files.writeString(dir.resolve("main.go"), "package main\n\nfunc main() { println(\"hello\") }\n")
    val project = HostProject(dir)
    val shown = LinkedBlockingQueue<String>()
    // setTestDialog returns the dialog it replaces, which is restored in finally.
    val answer = TestDialogManager.setTestDialog(TestDialog { shown.add(it); Messages.OK })
    try {
      val settings = RunnerAndConfigurationSettings { GoApplicationConfiguration("hello", project) }
      RunManager.getInstance(project).addConfiguration(settings)
      // single throws unless exactly one registered executor has this id.
      val executor = ExtensionPointName.create<Executor>("com.intellij.executor").extensionList.single { it.id == "DlvRecordAndDebug" }

      ExecutionUtil.runConfiguration(settings, executor)

      // poll waits up to 90 seconds and returns null on timeout, which then fails the assertion.
      assertEquals(GoBundle.message("go.debugger.record.and.debug.cannot.find.rr.message"), shown.poll(90, TimeUnit.SECONDS))
    }
    finally {
      // The previous dialog is put back even when the assertion fails.
      TestDialogManager.setTestDialog(answer)
      project.dispose()
    }
  }
}
