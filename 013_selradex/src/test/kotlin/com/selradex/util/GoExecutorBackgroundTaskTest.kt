/*
 * Runs real go commands as background tasks and checks what they report when they fail.
 * notifications queues the content of every notification posted on the project's message bus, so a
 * test can read the text shown for a command. The first test runs an unknown subcommand through
 * GoExecutor and checks the FAILED status, the captured stderr and the notification. The second
 * test calls GoGetPackageUtil's get and install helpers and reads the command line each one built
 * from its notification.
 */
package com.selradex.util

import com.intellij.ide.host.HostProject
import com.intellij.notification.Notifications
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class GoExecutorBackgroundTaskTest {
  /**
   * The blocking queue lets the second test wait for a message with a timeout.
   */
  private fun notifications(project: HostProject) =
    LinkedBlockingQueue<String>().also { queue -> project.messageBus.connect().subscribe(Notifications.TOPIC, Notifications { queue.add(it.content) }) }

  @Test
  fun `a failing go command keeps its output for showing and tells of the failure`(@TempDir dir: Path) {
    val project = HostProject(dir)
    val shown = notifications(project)
    val history = GoHistoryProcessListener()
    var result: GoExecutor.ExecutionResult? = null
    val task = GoExecutor.`in`(project, null).withParameters("no-such-command").withWorkDirectory(dir.toString())
      .showNotifications(false, true).createTask(true, true, null, history, null) { result = it }!!
    // runBlocking returns only when the task has finished, so the callback has set result before
    // the asserts.
    runBlocking { task.runGoExecutorTask() }

    assertEquals(GoExecutor.ExecutionResult.Status.FAILED, result?.status)
    assertTrue(history.stderr.joinToString("").contains("no-such-command"), history.stderr.toString())
    // poll without a timeout returns null on an empty queue, so the message must already be queued
    // when the task returns.
    assertEquals("`go no-such-command` finished with errors", shown.poll())
  }

  @Test
  fun `go get and go install of a package run the command built for them`(@TempDir dir: Path) {
    // relative package paths fail in the go command itself, before any download
    val project = HostProject(dir)
    val shown = notifications(project)
    // goGetPackage adds -t -v and the /... suffix to the path. installTool passes its argument as
    // given.
    GoGetPackageUtil.goGetPackage(project, null, dir.toString(), "./missing")
    // poll waits up to 60 seconds here, so the helper may return before the command finishes.
    assertEquals("`go get -t -v ./missing/...` finished with errors", shown.poll(60, TimeUnit.SECONDS))
    GoGetPackageUtil.installTool(project, null, dir.toString(), "./missing@v1.0.0", true)
    assertEquals("`go install ./missing@v1.0.0` finished with errors", shown.poll(60, TimeUnit.SECONDS))
  }
}
