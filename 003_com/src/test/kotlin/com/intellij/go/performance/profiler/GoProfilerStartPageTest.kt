/*
 * Tests three parts of the profiler start page: the recent-profiles list and its link to opened
 * dumps, the run configuration selector, and the mapping from local files to paths named in a
 * profile. A shared disposable removes the listener and the UI created by each test before the
 * project is disposed. dumpList digs through the recents panel to find its list. The history test
 * also checks that opening a dump records an entry and notifies GoProfilerService listeners
 * exactly once.
 */
package com.intellij.go.performance.profiler

import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.go.performance.profiler.lineHints.createPprofFileMapper
import com.intellij.go.performance.profiler.main.GoProfilerPanel
import com.intellij.go.performance.profiler.main.GoProfilerService
import com.intellij.go.performance.profiler.main.ui.GoRunConfigurationSelector
import com.intellij.go.performance.profiler.profiles.GoProfileHistory
import com.intellij.go.performance.profiler.profiles.GoProfileHistoryEntry
import com.intellij.go.performance.profiler.profiles.GoProfilerDumpManager
import com.intellij.ide.host.HostProject
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.components.JBList
import com.selradex.execution.application.GoApplicationConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path

class GoProfilerStartPageTest {
  @TempDir
  lateinit var dir: Path
  private val project by lazy { HostProject(dir) }
  private val disposable = Disposer.newDisposable()

  @AfterEach
  fun dispose() {
    Disposer.dispose(disposable)
    project.dispose()
  }

  private fun Container.dumpList(): JBList<*> =
    components.firstNotNullOfOrNull { it as? JBList<*> ?: (it as? Container)?.let { c -> runCatching { c.dumpList() }.getOrNull() } }
      ?: error("no list")

  @Test
  fun `the start page lists the recent profiles, newest first, and an opened dump joins them`() {
    val history = GoProfileHistory.getInstance(project)
    // Entries carry values 1 and 2; the one with 2 is expected first in the list.
    history.add(GoProfileHistoryEntry("old.pprof", dir.resolve("old.pprof"), 1, false))
    history.add(GoProfileHistoryEntry("new.pprof", dir.resolve("new.pprof"), 2, true))
    var imported = 0
    GoProfilerService.getInstance(project).addListener(object : GoProfilerService.Listener {
      override fun onSnapshotImported() { imported++ }
    }, disposable)

    val list = GoProfilerPanel.createProfilerRecentsPanel(project, disposable, "Recent profiles").dumpList()
    assertEquals(listOf("new.pprof", "old.pprof"), (0 until list.model.size).map { (list.model.getElementAt(it) as GoProfileHistoryEntry).name })

    // An empty file is enough for openDump to record the entry; its content is not checked.
    val dump = Files.write(dir.resolve("cpu.pprof"), ByteArray(0))
    GoProfilerDumpManager.openDump(project, dump, false, source = GoProfilerSnapshotSource.IMPORT_ACTION, kind = GoProfilerProfileKind.CPU)
    // The opened dump goes to the front, ahead of the two older entries.
    assertEquals(listOf("cpu.pprof", "new.pprof", "old.pprof"), history.getHistory().map { it.name })
    // The kind passed to openDump, CPU, is stored as the entry's profileType.
    assertEquals("CPU", history.getHistory().first().profileType)
    assertEquals(1, imported)
  }

  @Test
  fun `editing the configuration picked in the selector keeps it picked`() {
    val runManager = RunManagerEx.getInstanceEx(project)
    val (a, b) = listOf("a", "b").map { name -> RunnerAndConfigurationSettings { GoApplicationConfiguration(name, project) }.also { runManager.addConfiguration(it) } }
    // The run manager's own selection is a, so the selector must not fall back to it.
    runManager.setSelectedConfiguration(a)
    val selector = GoRunConfigurationSelector(project, disposable)
    selector.comboBox.selectedItem = b
    // A change event for b is published after the pick; selectedConfiguration must still return b
    // afterwards.
    project.messageBus.syncPublisher(RunManagerListener.TOPIC).runConfigurationChanged(b)
    assertSame(b, selector.selectedConfiguration)
  }

  @Test
  fun `the file mapper maps a local file to the path the profile names it by`(): Unit = runBlocking {
    val local = Files.createDirectories(dir.resolve("server")).resolve("main.go")
    Files.writeString(local, "package main\n")
    // The profile's path ends in server/main.go, the same tail as the local file's path under the
    // project directory, and the test expects exactly that path back.
    val pprofPath = "/home/ci/go/src/example.com/app/server/main.go"
    val mapper = createPprofFileMapper(project, setOf(pprofPath, "/elsewhere/unknown.go"))
    assertEquals(pprofPath, mapper.mapAbsoluteFilePath(LocalFileSystem.getInstance().findFileByNioFile(local)!!.path))
    // A local file that matches none of the profile's paths maps to null.
    assertNull(mapper.mapAbsoluteFilePath(dir.resolve("other.go").toString()))
  }
}
